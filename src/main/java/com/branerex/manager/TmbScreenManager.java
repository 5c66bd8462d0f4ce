/*
 * Turns navigation targets (URL strings, screens with an optional referrer, covers and TmbUrl
 * objects) into a TmbPack and shows it in the current activity. handleTmbPack asks FragmentFactory
 * for a fragment and hands it to the activity's onFragment with the isWebUrl flag. When no
 * fragment matches, tel and mailto URLs get a call confirmation or an email draft, and other URLs
 * are ignored. Nothing happens when no activity is current.
 */
package com.branerex.manager;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.common.TmbApp;
import com.branerex.factory.FragmentFactory;
import com.branerex.foundation.R;
import com.branerex.manager.share.EmailShare;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCover;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

public class TmbScreenManager {

	private static final TmbLogger sLogger = TmbLogger.getInstance(TmbScreenManager.class.getSimpleName());
	
	public static void handleUrlString(String urlString, boolean isWebUrl) {
		TmbUrl tmbUrl = new TmbUrl(urlString);
		handleTmbUrl(tmbUrl, isWebUrl);
	}
	
	public static void handleScreen(TmbUrl.Screen screen, String ref) {
		TmbUrl tmbUrl = new TmbUrl(screen);
		// The referrer is added as "ref" only when it is non-empty.
		if (ref != null && ref.length() > 0) {
			tmbUrl.getQueryMap().put("ref", ref);
		}
		// Screen targets are not web URLs, so the flag is false.
		handleTmbUrl(tmbUrl, false);
	}
	
	public static void handleTmbCover(TmbCover tmbCover) {
		if (tmbCover != null) {
			handleTmbPack(TmbPack.initWithCover(tmbCover), false);
		}
	}
	
	public static void handleTmbUrl(TmbUrl tmbUrl, boolean isWebUrl) {
		if (tmbUrl != null) {
			handleTmbPack(TmbPack.initWithTmbUrl(tmbUrl), isWebUrl);
		}
	}

	public static void handleTmbPack(TmbPack pack, boolean isWebUrl) {
		BaseActivity activity = BaseActivity.sCurrentActivity;
		if (activity != null) {
			Fragment fragment = FragmentFactory.Instance.get().getFragmentWithPack(pack);
			if (fragment != null) {
				activity.onFragment(fragment, isWebUrl);
			}
			else {
				// non-standard URL
				if (pack.url.originalUri != null) {
					String scheme = pack.url.originalUri.getScheme();
					if ("tel".equals(scheme)) {
						// For example, "tel: 123" becomes "123", which is shown in the prompt and
						// dialled on confirmation.
						final String telNumber = pack.url.originalUrlString.replace("tel:", "").trim();
						OKAlertView.showCallTel(activity, 
								activity.getString(R.string.opt_call) + ": " + telNumber + " ?",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TmbApp.startTelActivity(telNumber);
									}
								});
					}
					else if ("mailto".equals(scheme)) {
						// The text after "mailto:" goes to EmailShare with the pack title and an
						// empty string.
						String fromString = pack.url.originalUrlString.replace("mailto:", "").trim();
						EmailShare.shareOnEmail(activity, fromString, pack.title, "");
					}
				}
			}
		}
	}

}
