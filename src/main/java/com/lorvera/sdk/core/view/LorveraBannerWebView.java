/*
 * WebView used for banners, forwarding layout and window-visibility changes to its owning
 * LorveraBannerView and logging attach, detach and visibility events. setBannerView must be called
 * before the view is laid out or its window visibility changes, because onLayout and
 * onWindowVisibilityChanged call the banner view without a null check.
 */
package com.lorvera.sdk.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.lorvera.sdk.utilities.Helper.LorveraMRAIDHelper;
import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraBannerWebView extends LorveraWebView 
{
	LorveraBannerView bannerView;
	
	public void setBannerView(LorveraBannerView bannerView)
	{
		this.bannerView = bannerView;
	}
	
	public LorveraBannerWebView(Context context) 
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Runs after super.onLayout, so the banner view sees the WebView's finished layout bounds.
		bannerView.onLayoutChange(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onAttachedToWindow() 
	{
		LorveraLogController.debug("[LorveraBannerWebView] onAttachedToWindow");
		
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() 
	{
		LorveraLogController.debug("[LorveraBannerWebView] onDetachedFromWindow");
		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) 
	{
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) 
	{
		// getVisibilityString turns the visibility constant into readable text for the log only;
		// the event itself passes through unchanged.
		LorveraLogController.debug("[LorveraBannerWebView] onVisibilityChanged " + LorveraMRAIDHelper.getVisibilityString(visibility));
		
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		// The banner view is told before super runs, so it reacts before the base WebView handles
		// the change.
		bannerView.onWindowVisibleChanged(visibility);
		
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
