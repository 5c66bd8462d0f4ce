package com.lorvera.sdk.core.view;

import android.content.Context;

/**
 * Adds nothing to LorveraWebView; a distinct type for popup ads.
 */
public class LorveraPopupWebView extends LorveraWebView 
{
	public LorveraPopupWebView(Context context) 
	{
		super(context);
	}
}
