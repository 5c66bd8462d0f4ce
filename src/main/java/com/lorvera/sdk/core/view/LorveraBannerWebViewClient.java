/*
 * Routes navigation inside a banner WebView: each URL the page tries to open is classified by
 * LorveraClickHandler and sent to MRAID or Lorvera handling in LorveraBannerView, to the in-app
 * browser callback, or to an outside app such as the browser, store, SMS, dialer, mail or video
 * player. Before opening an outside app it stops the controller's banner auto-reload. Page-finish
 * and error events update a shared error flag, resize the banner and apply server settings.
 * openUrl and injectJavaScript let other code open links and run script in the page. setBannerView
 * must be called before any URL or page event arrives, since most paths use bannerView without a
 * null check.
 */
package com.lorvera.sdk.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LorveraBannerWebViewClient extends LorveraWebViewClient
{
	private LorveraBannerView bannerView;
	/**
	 * May stay null; every use checks it, and without it browser, click, internal-link,
	 * page-finished and error notifications are simply not sent.
	 */
	public LorveraBannerWebViewClientCallback bannerWebViewClientCallback;
	
	private boolean pageLoaded = false;
	/**
	 * Set by onReceivedError and checked in onPageFinished so a failed load is not also reported
	 * as finished.
	 */
	private boolean receivedError = false;
	private boolean bannerShown = false;
	
	public LorveraBannerWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraController lorveraController, LorveraControllerListener lorveraControllerListener, LorveraModal lorveraModal) 
	{
		super(rootActivity, bannerCampaignType, lorveraController, lorveraControllerListener, lorveraModal);
	}
	
	public void setBannerView(LorveraBannerView bannerView)
	{
		this.bannerView = bannerView;
	}
	
	public void setBannerShown(boolean bannerShown)
	{
		this.bannerShown = bannerShown;
	}
	
	
	/////////////////////////////////////////////////////////////////////
    //////////////////////// WEB VIEW CALLBACK //////////////////////////
    /////////////////////////////////////////////////////////////////////
	
	// CALLBACK 
	public interface LorveraBannerWebViewClientCallback extends LorveraWebViewClient.WebViewClientCallback
	{
		void bannerWebViewDidPageFinished();
	}
	
	public void setCallback(LorveraBannerWebViewClientCallback lorveraWebViewClientCallback)
    {
        this.bannerWebViewClientCallback = lorveraWebViewClientCallback;
    }
	
	/////////////////////////////////////////////////////////////////////
    //////////////////////// WEB VIEW CLIENT ////////////////////////////
    /////////////////////////////////////////////////////////////////////
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
    {
		LorveraLogController.debug("[LorveraBannerWebViewClient] shouldOverrideUrlLoading url : " + url);
		
		boolean result = false;
		
		if (lorveraModal.html != null && url.startsWith(lorveraModal.html))
		{
			return result;
		}
		
		LorveraConstant.LorveraWebRequestActionType lorveraWebRequestActionType = LorveraClickHandler.getLorveraWebRequestActionType(url);
		
		switch (lorveraWebRequestActionType)
		{
			case LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION] " + url);
				
				handleMraidUrl(url);
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION] " + url);
				
				handleLorveraUrl(url);
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK] " + url);
				
				// Without a callback the link is still consumed (result true), so nothing opens
				// and the WebView does not navigate.
				if (bannerWebViewClientCallback != null)
				{
					bannerWebViewClientCallback.createLorveraBrowserActivity(url);
				}
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK] " + url);
				
				if (bannerWebViewClientCallback != null)
				{
					bannerWebViewClientCallback.openInternalCallBack(LorveraClickHandler.cropInternalPrefix(url));
				}
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK] " + url);
				
				// Auto-reload is stopped before the URL goes to an outside app, so the banner does
				// not reload while the user is away; the same step precedes the market, SMS, dial,
				// video and email cases.
				bannerView.lorveraController.stopLorveraBannerAutoReload();
				
				LorveraClickHandler.openExternalBrowser(url, rootActivity);
				
				result = true;
				
				break;
			}
			// This case leaves result false, so after the click is reported the WebView also loads
			// the URL itself.
			case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK] " + url);
				
				if (bannerWebViewClientCallback != null)
				{
					bannerWebViewClientCallback.webViewDidClick();
				}
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK] " + url);
				
				bannerView.lorveraController.stopLorveraBannerAutoReload();
				
				LorveraClickHandler.openGooglePlay(url, rootActivity, lorveraModal);
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK] " + url);
				
				bannerView.lorveraController.stopLorveraBannerAutoReload();
				
				LorveraClickHandler.openSMSRequest(url, rootActivity, lorveraModal);
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK] " + url);
			
				bannerView.lorveraController.stopLorveraBannerAutoReload();
				
				LorveraClickHandler.openDialRequest(url, rootActivity, lorveraModal);
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK] " + url);
				
				bannerView.lorveraController.stopLorveraBannerAutoReload();
				
				// The broadcast receiver is registered before the player opens, so it exists
				// before the player can send anything; this uses the superclass controller, not
				// bannerView's.
				lorveraController.createVideoPlayerBroadcastReceiver();
				
				LorveraClickHandler.openVideoPlayer(url, rootActivity);
				
				result = true;
				
				break;
			}
			// YouTube links, error results and unknown types all return false, leaving the WebView
			// to load the URL normally.
			case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK] " + url);
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK] " + url);
				
				bannerView.lorveraController.stopLorveraBannerAutoReload();
				
				LorveraClickHandler.openEmailRequest(url, rootActivity, lorveraModal);
				
				result = true;
				
				break;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR:
			{
				LorveraLogController.debug("[[LorveraBannerWebViewClient] shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR] " + url);
				
				break;
			}
			default:
			{
				break;
			}
		}
		
		return result;
    }

	/**
	 * Runs super first, then turns off click and focus on the superclass's webView; resizing and
	 * server settings are applied on every call, even after a load error.
	 */
	@Override
    public void onPageFinished(WebView view, String url) 
    {
		LorveraLogController.debug("[LorveraBannerWebViewClient] onPageFinished(), url = " + url);
		
		super.onPageFinished(view, url);
		
		webView.setClickable(false);
		webView.setFocusable(false);
		
		// The finished notification goes out only when no error was recorded earlier, since
		// onPageFinished can still follow onReceivedError.
		if (bannerWebViewClientCallback != null && !pageLoaded && !receivedError)
		{
			bannerWebViewClientCallback.bannerWebViewDidPageFinished();
		}
		
		bannerView.resizeHeight();
		bannerView.applyServerSetting();
		
		if (bannerView.bannerCampaignType == LorveraConstant.LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_MRAID)
		{
			LorveraLogController.debug("[LorveraBannerWebViewClient] handleMRAIDBanner ");
			
			bannerView.handleMRAIDBanner(); 
		}
    }
	
	/**
	 * The error flag and hiding only happen when a callback is set; with no callback a failed page
	 * stays visible and a later onPageFinished is not blocked.
	 */
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		if (bannerWebViewClientCallback != null)
		{
			receivedError = true;
			
			bannerWebViewClientCallback.webViewLoadFailed();
			
			bannerView.setVisibility(View.GONE);
		}
	}

	/////////////////////////////////////////////////////////////////////
    //////////////////////// OPEN COMMAND METHODS ///////////////////////
    /////////////////////////////////////////////////////////////////////
	
	private void handleMraidUrl(String url)
	{
		LorveraLogController.debug("[LorveraBannerWebViewClient] parseCommandUrl url :" + url);
		
		bannerView.handleMRAIDBannerEvent(url);
	}
	
	private void handleLorveraUrl(String url)
	{
		LorveraLogController.debug("[LorveraBannerWebViewClient] parseLorveraCommandUrl url :" + url);
		
		bannerView.handleLorveraBannerEvent(url);
	}
	
	/**
	 * The path is percent-decoded first, so "sms%3A123" becomes "sms:123" before the prefix
	 * checks. SMS and tel links open the system app and then close the MRAID ad; anything else
	 * goes to the in-app browser without closing it.
	 */
	public void openUrl(String urlPath)
	{
		LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl()");
		
		try 
		{
			String url = URLDecoder.decode(urlPath, "UTF-8");
			
			LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl() Url :" + url);
			
			// A prefix test, so both "sms:" and "smsto:" URLs take this branch.
			if (url.startsWith("sms"))
			{
				LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl() should open sms request :" + url);
				
				LorveraClickHandler.openSMSRequest(url, rootActivity, lorveraModal);
				
				bannerView.handleMRAIDBannerEvent("mraid://close");
			}
			else if (url.startsWith("tel"))
			{
				LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl() should open tel request :" + url);
				
				LorveraClickHandler.openDialRequest(url, rootActivity, lorveraModal);
				
				bannerView.handleMRAIDBannerEvent("mraid://close");
			}
			else
			{
				LorveraLogController.debug("[LorveraBannerWebViewClient] openUrl() should open in-app browser request :" + url);
				
				if (bannerWebViewClientCallback != null)
				{
					bannerWebViewClientCallback.createLorveraBrowserActivity(url);
				}
			}			
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs script in the page held by the superclass's webView field; null or empty script is
	 * ignored.
	 */
	public void injectJavaScript(String js)
	{
		evaluateScript(webView, js);
	}
	
	@SuppressLint("NewApi")
	private void evaluateScript(WebView webView, String script) 
	{
		if (!TextUtils.isEmpty(script)) 
		{
			// evaluateJavascript exists from API 19 (KitKat); older devices fall back to loading a
			// javascript: URL, which returns no value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			{
				LorveraLogController.debug("[LorveraBannerWebViewClient] injectJavaScript js :" + script);
				
				webView.evaluateJavascript(script, new ValueCallback<String>() 
				{
					public void onReceiveValue(String s) 
					{
						// The script's return value is handed to a no-op, so callers never see it.
						LorveraBannerWebViewClient.ignoreResult(s);
					}
				});
			} 
			else 
			{
				LorveraLogController.debug("[LorveraBannerWebViewClient] injectJavaScript js :" + script);
				
				webView.loadUrl("javascript:" + script);
			}
		}
	}

	private static void ignoreResult(String s)
	{
		
	}
}
