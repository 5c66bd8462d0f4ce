/*
 * Popup variant of LorveraWebChromeClient that passes its arguments straight to the superclass and
 * overrides only isInCustomView, which returns false in every case, so popups always report that
 * no custom view is showing.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

public class LorveraPopupWebChromeClient extends LorveraWebChromeClient 
{
    public LorveraPopupWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraModal lorveraModal) 
    {
    	super(rootActivity, bannerCampaignType, lorveraModal);
    }
    
    @Override
    public boolean isInCustomView() 
    {
		return false;
    }
}
