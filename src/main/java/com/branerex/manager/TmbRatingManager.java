/*
 * Decides when to ask the user to rate the app, using counters kept in user defaults. The two
 * increase methods count launches and positive actions. showRatingDialogIfNeed shows a two-choice
 * list once both counts reach 2, the app is not marked rated and an activity is current. It also
 * needs either no stored prompt date or at least 14 days since that date. Each showing stores
 * today as the new prompt date, so the prompt returns at most every 14 days until a choice marks
 * the app rated.
 */
package com.branerex.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.common.TmbMainApp;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbCalendar;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;
import com.branerex.view.ListAlertView;

import java.util.Calendar;

public class TmbRatingManager {

	private static final TmbLogger sLogger = TmbLogger.getInstance(TmbRatingManager.class.getSimpleName());
	
	public static void increaseLaunchCount() {
		sLogger.debug("increaseLaunchCount()");
		Context context = TmbApp.get();
		// A missing key reads as 0, so the first launch stores 1.
		int count = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltLaunchCount, 0) + 1;
		sLogger.debug("count = %s", count);
		TmbUsr.setUserDefaultsIntForKey(context, TmbUsr.TmbUsrDfltLaunchCount, count);
	}
	
	public static void increasePositiveActionCount() {
		sLogger.debug("increasePositiveActionCount()");
		Context context = TmbApp.get();
		int count = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltPositiveActionCount, 0) + 1;
		sLogger.debug("count = %s", count);
		TmbUsr.setUserDefaultsIntForKey(context, TmbUsr.TmbUsrDfltPositiveActionCount, count);
	}
	
	public static void setRateLaterTimeToCurrent() {
		sLogger.debug("setRateLaterTimeToCurrent()");
		Context context = TmbApp.get();
		// Stores today's time under the same literal key that showRatingDialogIfNeed reads as the
		// prompt date.
		TmbUsr.setUserDefaultsLongForKey(context, "/rate/cancelDate", TmbCalendar.today().getTimeInMillis());
	}
	
	public static void setRated() {
		sLogger.debug("setIsRated()");
		Context context = TmbApp.get();
		// Once this is set, showRatingDialogIfNeed stops prompting.
		TmbUsr.setUserDefaultsBooleanForKey(context, TmbUsr.TmbUsrDfltIsRated, true);
	}
	
	public static void showRatingDialogIfNeed() {
		sLogger.debug("showRatingDialogIfNeed()");
		Context context = TmbApp.get();
		int launchCount = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltLaunchCount);
		int positiveActionCount = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltPositiveActionCount);
		boolean isRated = TmbUsr.userDefaultsBooleanForKey(context, TmbUsr.TmbUsrDfltIsRated);
		// -1 marks that no prompt date has been stored.
		long rateCancelDate = TmbUsr.userDefaultsLongForKey(context, "/rate/cancelDate", -1);
		
		BaseActivity activity = BaseActivity.sCurrentActivity;
		if (activity != null &&
				launchCount >= 2 && positiveActionCount >= 2 && !isRated) {
			Calendar rateCancelCal = TmbCalendar.currentCalendar();
			// When the date is -1 this calendar goes unused, because the first test in the next
			// condition short-circuits.
			rateCancelCal.setTimeInMillis(rateCancelDate);
			
			// For example, a stored date 14 or more days before today, as counted by
			// daysBetweenCalendars, shows the prompt again; 13 days does not.
			if ((rateCancelDate == -1) || (TmbCalendar.daysBetweenCalendars(rateCancelCal, TmbCalendar.today()) >= 14)) {
				Resources r = context.getResources();
				
				CharSequence[] items = {			
					r.getString(R.string.opt_rate_good), 
					r.getString(R.string.opt_rate_bad),
				};
				
				// Indices match items: 0 is the good choice and 1 the bad one, and the tracker
				// uses them as labels.
				final String[] gaActs = {"rate_good", "rate_bad"};
				
				DialogInterface.OnClickListener rateAppListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both choices mark the app rated. Good opens the store page and bad opens
						// email. Any other which value only dismisses.
						switch (which) {
						default:
							break;
						case 0:
							setRated();
							TmbMainApp.openGooglePlayBranerex();
							break;
						case 1:
							setRated();
							TmbMainApp.openEmailBranerex();
							break;
						}
						dialog.dismiss();
						// The bounds check keeps a button index outside the items from indexing
						// past gaActs.
						if (which >= 0 && which < gaActs.length) {
							TmbGATracker.trackEvent("click", gaActs[which], "prompt");
						}
					}
				};
				
				DialogInterface.OnClickListener rateLaterListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Later is only tracked here; the wait comes from the prompt date stored
						// when the dialog was shown.
						TmbGATracker.trackEvent("click", "rate_later", "prompt");
					}
				};
				
				ListAlertView.showItems(activity, 
						context.getString(R.string.opt_rate_title), items, rateAppListener, 
						context.getString(R.string.opt_rate_later), rateLaterListener);
				
				// Runs right after the dialog is shown, whatever the user picks, so even a
				// dismissed prompt waits 14 days.
				setRateLaterTimeToCurrent();
			}
		}
	}
	
}
