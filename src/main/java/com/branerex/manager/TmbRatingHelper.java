/*
 * Decides when to ask the user for a rating, using counters and flags stored in user defaults.
 * Launches and positive actions are counted separately, and the prompt appears only when both
 * reach 2, the user has not rated, and at least 14 days have passed since the last prompt.
 * Choosing either answer marks the app as rated and opens the store or an email. The time of each
 * prompt is saved, so a dismissed prompt can only come back 14 days later.
 */
package com.branerex.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.branerex.foundation.R;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbCalendar;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;
import com.branerex.view.ListAlertView;

import java.util.Calendar;

public class TmbRatingHelper {
    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbRatingHelper.class.getSimpleName());
    
    public static void increaseLaunchCount(Context context){
        sLogger.debug("increaseLaunchCount()");
        // Missing counters start at 0, so the first launch stores 1.
        int count = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltLaunchCount, 0);
        count++;
        sLogger.debug("count = %s", count);
        TmbUsr.setUserDefaultsIntForKey(context, TmbUsr.TmbUsrDfltLaunchCount, count);
    }
    
    public static void increasePositiveActionCount(Context context){
        sLogger.debug("increasePositiveActionCount()");
        
        
        int count = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltPositiveActionCount, 0);
        count++;
        
        sLogger.debug("count = %s", count);
        TmbUsr.setUserDefaultsIntForKey(context, TmbUsr.TmbUsrDfltPositiveActionCount, count);
    }
    
    public static void setRateLaterTimeToCurrent(Context context){
        sLogger.debug("setRateLaterTimeToCurrent()");
        
        // Saves the time of the last prompt under its own key; showRatingDialogIfNeed measures the
        // 14-day wait from it.
        TmbUsr.setUserDefaultsLongForKey(context, "/rate/cancelDate", TmbCalendar.today().getTimeInMillis());
    }

    public static void setRated(Context context){
        sLogger.debug("setIsRated()");
        
        TmbUsr.setUserDefaultsBooleanForKey(context, TmbUsr.TmbUsrDfltIsRated, true);
    }
    
    public static void showRatingDialogIfNeed(final Context context){
        sLogger.debug("showRatingDialogIfNeed()");

        int launchCount = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltLaunchCount);
        int positiveActionCount = TmbUsr.userDefaultsIntForKey(context, TmbUsr.TmbUsrDfltPositiveActionCount);
        boolean isRated = TmbUsr.userDefaultsBooleanForKey(context, TmbUsr.TmbUsrDfltIsRated);

        // The value -1 means no prompt has been shown yet, which allows the first prompt right
        // away.
        long rateLaterTime = TmbUsr.userDefaultsLongForKey(context, "/rate/cancelDate", -1);
        
        // For example, 2 launches and 3 positive actions while unrated passes this test; 1 launch
        // does not, whatever the action count.
        if(launchCount >= 2
                && positiveActionCount >= 2
                && !isRated){ // not rated
            
            Calendar cal = TmbCalendar.currentCalendar();
            cal.setTimeInMillis(rateLaterTime);
            
            if(rateLaterTime == -1
                    || TmbCalendar.daysBetweenCalendars(cal, TmbCalendar.today()) >= 14){ // at least 2 weeks
                Resources res = context.getResources();
                
                CharSequence[] items = {
                        res.getString(R.string.opt_rate_good),
                        res.getString(R.string.opt_rate_bad),
                        };
                
                final String[] ga_acts = { // Store GA action
                        "rate_good",
                        "rate_bad",
                };

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both answers mark the app as rated, so the prompt never shows again. A
                        // good answer goes to the store, and a bad one opens the email composer.
                        switch(which){
                        case 0:{
                            setRated(context);
                            TmbMainAppManager.getInstance(context).openGooglePlayBranerex();
                            break;
                        }
                        case 1:{
                            setRated(context);
                            TmbMainAppManager.getInstance(context).openEmailBranerex();
                            break;
                        }
                        default:
                            break;
                        }
                        
                        dialog.dismiss();
                        
                        // Only the two list positions map to tracked actions; any other index is
                        // not tracked.
                        if(which >= 0 && which < ga_acts.length){
                            TmbGATracker.trackEvent(context, "click", ga_acts[which], "prompt");
                        }
                    }
                };
                
                // The later button only records analytics; the postponement itself was already
                // saved when the dialog was shown.
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TmbGATracker.trackEvent(context, "click", "rate_later", "prompt");
                    }
                };
                
                ListAlertView.showItems(context, context.getString(R.string.opt_rate_title), items, listener, context.getString(R.string.opt_rate_later), cancel);
                
                // The time is stamped when the dialog is shown, not when an answer is picked. For
                // example, a prompt on day 0 that is dismissed can only reappear on day 14 or
                // later.
                TmbRatingHelper.setRateLaterTimeToCurrent(context);
            }
        }
    }
}
