/*
 * Serializable holder for one ad response: the request-side values (ad code, identifier, device
 * id) plus the text of the XML tags read by LorveraModalMaker's parser. Every field is a String,
 * numeric ones included, and starts as null. After parsing, a null tag field means the tag was
 * absent, while an empty string means the tag was present with no text.
 */
package com.lorvera.sdk.core.modal;

import java.io.Serializable;

public class LorveraModal implements Serializable
{
	public String adCode;
	public String identifier;
	public String deviceId;
	
	// XML tag values
	public String id;
	public String creativeId;
	/**
	 * Kept as the raw tag text, so a consumer must turn width and height into numbers itself and
	 * handle null or non-numeric values.
	 */
	public String width;
	public String height;
	public String bannerType;
	public String img;
	public String html;
	public String videoUrl;
	public String url;
	public String content;
	public String cancel;
	public String confirm;
	public String allowClose;
	
	/**
	 * The eight option fields stay null unless the response contained an option element, even when
	 * their own tags were present.
	 */
	public String optionClickToActionSetting; 
	public String optionPlayButtonSetting;  
	public String optionProgressBarSetting;  
	public String optionControlBarSetting ;  
	public String optionControlBarDismissSetting;  
	public String optionPopUpCloseButtonDisplaySetting; 
	public String optionMuteButtonSetting;  
	public String optionInstantPlaySetting; 
	
	public LorveraModal() 
	{
		this.adCode = null;
		
		this.identifier = null;
		this.deviceId = null;
		
		this.id = null;
		this.creativeId = null;
		this.width = null;
		this.height = null;
		this.bannerType = null;
		this.img = null;
		this.html = null;
		this.videoUrl = null;
		this.url =  null;
		this.content = null;
		this.cancel = null;
		this.confirm = null;
		this.allowClose = null;
		
		this.optionClickToActionSetting = null; 
		this.optionPlayButtonSetting = null;  
		this.optionProgressBarSetting = null;  
		this.optionControlBarSetting = null;  
		this.optionControlBarDismissSetting = null;  
		this.optionPopUpCloseButtonDisplaySetting = null; 
		this.optionMuteButtonSetting = null;  
		this.optionInstantPlaySetting = null; 
	}

	/**
	 * Returns an empty string in every case, so logging a modal shows none of its fields.
	 */
	@Override
	public String toString() 
	{
		String result = "";
		
		return result;
	}
}
