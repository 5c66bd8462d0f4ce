/*
 * Declares the event callbacks a controller reports about its banner: load, show, hide, load
 * failure, click, in-app browser open and close, resize, video mute state and full-screen layout.
 * Every method has an empty body, so a caller subclasses this class and overrides only the events
 * it needs, and the rest are ignored.
 */
package com.lorvera.sdk.core.controller;

public class LorveraControllerListener
{
	// delegate call back metohds
	public void didLoadBanner(LorveraController lorveraController)
	{
		
	}
	
	public void willShowBanner(LorveraController lorveraController)
	{
		
	}
	
	public void didShowBanner(LorveraController lorveraController)
	{
		
	}
	
	public void willHideBanner(LorveraController lorveraController)
	{
		
	}
	
	public void didHideBanner(LorveraController lorveraController)
	{
		
	}
	
	public void didLoadFailed(LorveraController lorveraController)
	{
		
	}
	
	/**
	 * clickUrl carries the URL behind the click; the base implementation does nothing with it.
	 */
	public void didClick(LorveraController lorveraController, String clickUrl)
	{
		
	}
	
	public void openInAppCallback(LorveraController lorveRaController, String url)
	{
		
	}
	
	public void openNoAdCallback(LorveraController lorveraController)
	{
		
	}
	
	public void willShowInAppBrowser(LorveraController lorveraController, String url)
	{
		
	}
	
	/**
	 * Unlike willShowInAppBrowser, which receives a URL, this receives an ad code as its second
	 * argument, so an override must not treat it as a URL.
	 */
	public void didShowInAppBrowser(LorveraController lorveraController, String adCode)
	{
		
	}
	
	public void willCloseInAppBrowser(LorveraController lorveraController, String url)
	{
		
	}
	
	public void didCloseInAppBrowser(LorveraController lorveRaController, String adCode)
	{
		
	}
	
	public void onResizeBanner(LorveraController lorveraController)
	{
		
	}
	
	public void didVideoPlayerMuteStatusChanged(LorveraController lorveraController, boolean isMute)
	{
		
	}
	
	public void willShowingTheFullScreenLayout(LorveraController lorveraController, boolean isFullScreen)
	{
		
	}
}
