/*
 * Banner variant of LorveraWebChromeClient that passes activity, campaign type and modal straight
 * to the superclass. It adds only a reference to the banner view, set through setBannerView and
 * not read in this class.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

public class LorveraBannerWebChromeClient extends LorveraWebChromeClient 
{
	private LorveraBannerView bannerView;
	
    public LorveraBannerWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraModal lorveraModal) 
    {
    	super(rootActivity, bannerCampaignType, lorveraModal);
    }
    
    public void setBannerView(LorveraBannerView bannerView)
    {
    	this.bannerView = bannerView;
    }
}
