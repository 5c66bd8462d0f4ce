/*
 * Shows modal alert dialogs for common app messages through static helpers. Each named helper
 * reads its strings from resources and calls one of the showWithTitleAndMessage overloads. Every
 * overload ends in the seven-argument version, which picks a theme by platform level, adds an
 * optional custom title, attaches buttons by the null rules it checks, shows the dialog and then
 * centers its message text. No state is kept between calls, and each call builds and shows a new
 * dialog on the given activity.
 */
package com.branerex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branerex.foundation.R;

public class OKAlertView {   
    
    public OKAlertView (){
    }
    
    /**
     * The empty title passed by this and the other named helpers skips the custom title view, so
     * only the message is shown.
     */
    public static void showRetryErr(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.err_retry));
    }
    
    public static void showConnErr(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.err_conn));
    }

    /**
     * Cancel only dismisses, because it has no listener; OK runs the settings listener built
     * below.
     */
    public static void showGPSErr(Activity activity) {
        showWithTitleAndMessage(activity,
                "",
                activity.getResources().getString(R.string.err_gps),
                activity.getResources().getString(R.string.opt_cancel),
                activity.getResources().getString(R.string.opt_ok),
                null,
                goToSettingPageGPS(activity));
    }

    /**
     * Builds the listener that opens the system location-source settings screen. The
     * resolveActivity check skips startActivity when no installed activity handles that action,
     * which would otherwise throw ActivityNotFoundException.
     */
    private static DialogInterface.OnClickListener goToSettingPageGPS(final Context context) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        };
    }
    
    public static void showGPSWait(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.err_gps_wait));
    }
    
    public static void showVagueErr(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.err_vague));
    }
    
    public static void showLoginOk(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.msg_login_ok));
    }
    
    /**
     * The caller's text is shown as is, with no resource lookup.
     */
    public static void showLoginFail(Activity activity, String errMsg){
        showWithTitleAndMessage(activity, "", errMsg);
    }
    
    public static void showLoginAgainErr(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.err_login_again));
    }

    public static void showLogoutOk(Activity activity){
        showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.msg_logout_ok));
    }
    
    /**
     * Cancel dismisses with no callback; the caller's listener runs only on OK, so the logout work
     * belongs there.
     */
    public static void showLogoutOptions(Activity activity,
            final DialogInterface.OnClickListener onClickListener){
        showWithTitleAndMessage(activity,
                "",
                activity.getResources().getString(R.string.msg_cfm_logout),
                activity.getResources().getString(R.string.opt_cancel), 
                activity.getResources().getString(R.string.opt_ok),
                null,
                onClickListener);
    }
    
    /**
     * The number itself is the dialog message; the caller's listener runs on the call button and
     * has to place the call itself.
     */
    public static void showCallTel(Activity activity, 
            String TelNumber, 
            final DialogInterface.OnClickListener onCallTelListener){
        showWithTitleAndMessage(activity,
                "",
                TelNumber,
                activity.getResources().getString(R.string.opt_cancel), 
                activity.getResources().getString(R.string.opt_call),
                null,
                onCallTelListener);
    }
    
    /**
     * The single OK text is passed as the negative button with no listener, so it only dismisses.
     * Because a negative text is present, the dialog also stays cancelable by the back key.
     */
    public static void showWithTitleAndMessage (Activity activity,
            final String title, 
            final String message){
        showWithTitleAndMessage(activity,
                title,
                message,
                activity.getResources().getString(R.string.opt_ok),
                null,
                null,
                null);
    }
    
    /**
     * With a null listener the OK button is left out by the positive-button rule below, which
     * leaves only Cancel.
     */
    public static void showWithTitleAndMessage (Activity activity,
            final String title, 
            final String message,
            final DialogInterface.OnClickListener onPositiveClickListener){
        showWithTitleAndMessage(activity,
                title,
                message,
                activity.getResources().getString(R.string.opt_cancel),
                activity.getResources().getString(R.string.opt_ok),
                null,
                onPositiveClickListener);
    }
    
    /**
     * No negative text means no Cancel button and a non-cancelable dialog. The listener must be
     * non-null for the OK button, and so any button, to appear.
     */
    public static void showWithTitleAndMessageWithoutCancel (Activity activity,
            final String title, 
            final String message,
            final DialogInterface.OnClickListener onPositiveClickListener){
        showWithTitleAndMessage(activity,
                title,
                message,
                null,
                activity.getResources().getString(R.string.opt_ok),
                null,
                onPositiveClickListener);
    }

    /**
     * A null negativeBtnText drops the Cancel button and also makes the dialog non-cancelable. The
     * positive button needs both its text and its listener.
     */
    public static void showWithTitleAndMessage (Activity activity,
            final String title, final String message, 
            final String negativeBtnText, final String positiveBtnText, 
            final DialogInterface.OnClickListener onNegativeClickListener, 
            final DialogInterface.OnClickListener onPositiveClickListener){
        
        AlertDialog.Builder alertDialogBuilder;
        AlertDialog alertDialog;
        
        // The Holo themes start at Honeycomb (API 11), so older platforms get the classic dialog
        // theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {  
            alertDialogBuilder = 
                    new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
        } else {
            alertDialogBuilder = 
                    new AlertDialog.Builder(new ContextThemeWrapper(
                            activity, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth));
        }
        
        // A null or empty title leaves the builder with no title at all.
        if (title != null && title.length() > 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View titleView = layoutInflater.inflate(R.layout.dialog_title, null);
            // The root of dialog_title must be a TextView, or this cast throws ClassCastException.
            TextView titleTextView = (TextView) titleView;
            titleTextView.setText(title);
            titleTextView.setTextColor(activity.getResources().getColor(R.color.half_gray));
            
            alertDialogBuilder.setCustomTitle(titleView);
            
        }
        
        alertDialogBuilder
            .setMessage(message)
            .setCancelable(negativeBtnText != null);
            
        if (negativeBtnText != null) {
            alertDialogBuilder.setNegativeButton(negativeBtnText,onNegativeClickListener);
        }
        if (positiveBtnText != null && onPositiveClickListener != null) {
            alertDialogBuilder.setPositiveButton(positiveBtnText, onPositiveClickListener);
        }
            
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        
        // The message TextView only exists once the dialog has been created and shown, so
        // centering has to follow show(). The null check covers a dialog layout without that id.
        TextView textMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        if (textMessage != null) {
            textMessage.setGravity(Gravity.CENTER);
        }
    }
    
    
}
