/*
 * Applies one fixed set of WebView settings, taking cache, horizontal scroll bar and
 * remote-debugging choices from integer flags in the "LorveraSettings" shared preferences. A
 * LorveraPopupWebView reads the "InAppBrowserWebViewSetting_" keys and any other WebView reads the
 * "BannerWebViewSetting_" keys. A flag counts as on only when it is stored as 1, and a missing key
 * reads as 0. After those choices, JavaScript and DOM storage are switched on, network loads skip
 * the cache, and zoom support and wide viewport follow the runtimeWebViewSetting argument.
 */
package com.lorvera.sdk.core.view.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvera.sdk.core.view.LorveraPopupWebView;

public abstract class LorveraWebViewMaker
{
	/*
	 * Setup webview with common setting
	 */
	public static void setupWebViewSetting(WebView webview, Activity activity, boolean runtimeWebViewSetting)
	{
		// Plugin state is set only from Gingerbread up to, but not including, API level 18.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < 18)
		{
			webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = activity.getSharedPreferences("LorveraSettings", 0);

		if (prefs != null)
		{
			if (webview instanceof LorveraPopupWebView)
			{
				// Any stored value other than 1 still clears the cache: clearCache(false) empties
				// only the in-memory cache and keeps the disk files.
				if (prefs.getInt("InAppBrowserWebViewSetting_ClearCache", 0) == 1)
					webview.clearCache(true);
				else
					webview.clearCache(false);

				if (prefs.getInt("InAppBrowserWebViewSetting_SetCacheEnable", 0) == 1)
					webview.getSettings().setAppCacheEnabled(true);
				else
					webview.getSettings().setAppCacheEnabled(false);

				if (prefs.getInt("InAppBrowserWebViewSetting_VerticalScrollBarEnabled", 0) == 1)
				{
				}

				if (prefs.getInt("InAppBrowserWebViewSetting_HorizontalScrollBarEnabled", 0) == 1)
				{
					webview.setHorizontalScrollBarEnabled(true);
				}
				else
				{
					webview.setHorizontalScrollBarEnabled(false);
				}
				
				// setWebContentsDebuggingEnabled is static and applies to every WebView in the
				// process, so whichever view was set up last decides the setting.
				if (prefs.getInt("InAppBrowserWebViewSetting_EnableChromeDebug", 0) == 1)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						WebView.setWebContentsDebuggingEnabled(true);
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						WebView.setWebContentsDebuggingEnabled(false);
					}
				}
			}
			else
			{
				if (prefs.getInt("BannerWebViewSetting_ClearCache", 0) == 1)
					webview.clearCache(true);
				else
					webview.clearCache(false);

				if (prefs.getInt("BannerWebViewSetting_SetCacheEnable", 0) == 1)
					webview.getSettings().setAppCacheEnabled(true);
				else
					webview.getSettings().setAppCacheEnabled(false);

				if (prefs.getInt("BannerWebViewSetting_VerticalScrollBarEnabled", 0) == 1)
				{
				}

				if (prefs.getInt("BannerWebViewSetting_HorizontalScrollBarEnabled", 0) == 1)
				{
					webview.setHorizontalScrollBarEnabled(true);
				}
				else
				{
					webview.setHorizontalScrollBarEnabled(false);
				}
				
				
			
				if (prefs.getInt("BannerWebViewSetting_EnableChromeDebug", 0) == 1)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						WebView.setWebContentsDebuggingEnabled(true);
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						WebView.setWebContentsDebuggingEnabled(false);
					}
				}
			}
		}
		else
		{
			// Without a preferences object, the values match an all-zero preference set, except
			// that disk cache files are cleared too.
			webview.clearCache(true);
			webview.getSettings().setAppCacheEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				WebView.setWebContentsDebuggingEnabled(false);
			}
		}

		webview.getSettings().setJavaScriptEnabled(true);
		// Built-in zoom controls stay off whatever the argument is.
		webview.getSettings().setSupportZoom(runtimeWebViewSetting);
		webview.getSettings().setBuiltInZoomControls(false);

		webview.getSettings().setUseWideViewPort(runtimeWebViewSetting);

		// The vertical scroll bar is always turned off here, whatever the preference checks above
		// did.
		webview.setVerticalScrollBarEnabled(false);
		// LOAD_NO_CACHE makes every load go to the network rather than to cached copies.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setVerticalScrollbarOverlay(true);
		webview.setHorizontalScrollbarOverlay(true);
		webview.setFocusable(true);
		webview.setFocusableInTouchMode(true);
		webview.getSettings().setDomStorageEnabled(true);
	}
}
