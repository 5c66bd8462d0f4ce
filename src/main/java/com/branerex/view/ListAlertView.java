/*
 * Static helpers that show either a plain item-list dialog or a single-choice dialog over an
 * Activity. Both paths get a builder from createAndSetupBuilder, which applies the theme, the
 * title and the optional negative button, then add their items and show. The overloads without a
 * title pass null, so no title is set. When items is null or empty, no dialog appears and no
 * callback fires.
 */
package com.branerex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class ListAlertView {
    public static void showItems(final Activity act,
                                 final CharSequence[] items,
                                 final DialogInterface.OnClickListener aCallBack,
                                 String opt, DialogInterface.OnClickListener aCallBackOpt) {
        showItems(act, null, items, aCallBack, opt, aCallBackOpt);
    }

    public static void showItems(final Activity act,
                                 final String title,
                                 final CharSequence[] items,
                                 final DialogInterface.OnClickListener aCallBack,
                                 String opt, DialogInterface.OnClickListener aCallBackOpt) {
        AlertDialog.Builder builder = createAndSetupBuilder(act, title, items, opt, aCallBackOpt);
        if (builder != null) {
            builder.setItems(items, aCallBack);
            builder.show();
        }
    }

    public static void showSingleChoiceItems(final Activity act,
                                             final CharSequence[] items, final int index,
                                             final DialogInterface.OnClickListener aCallBack,
                                             final String opt, DialogInterface.OnClickListener aCallBackOpt) {
        showSingleChoiceItems(act, null, items, index, aCallBack, opt, aCallBackOpt);
    }

    public static void showSingleChoiceItems(final Activity act,
                                             final String title,
                                             final CharSequence[] items, final int index,
                                             final DialogInterface.OnClickListener aCallBack,
                                             final String opt, DialogInterface.OnClickListener aCallBackOpt) {
        AlertDialog.Builder builder = createAndSetupBuilder(act, title, items, opt, aCallBackOpt);

        if (builder != null) {
            // index is passed through unchanged as the initially checked position; this method
            // does no range check. aCallBack receives the tapped position in its which argument.
            builder.setSingleChoiceItems(items, index, aCallBack);
            builder.show();
        }
    }

    private static AlertDialog.Builder createAndSetupBuilder(final Activity act, String title, final CharSequence[] items,
                                                             final String opt, DialogInterface.OnClickListener aCallBackOpt) {
        // Returning null here is how both callers detect missing items; each checks for null and
        // then does nothing.
        if (items != null && items.length > 0) {
            // Uses the Holo dialog theme from Honeycomb on and Theme_Dialog below it. The wrapper
            // only changes the theme the builder uses.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(act,
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                            ? android.R.style.Theme_Dialog : android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth));
            // An empty title is treated like null, so no title is set.
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }


            // The opt label controls cancelability. With a non-empty label the dialog can be
            // cancelled and gets a negative button that calls aCallBackOpt. With null or an empty
            // label, setCancelable(false) means back presses and outside taps do not dismiss it.
            // Example: opt "" gives no button and a dialog that cannot be cancelled.
            if (opt != null && opt.length() > 0) {
                builder.setCancelable(true);
                builder.setNegativeButton(opt, aCallBackOpt);
            } else {
                builder.setCancelable(false);
            }
            return builder;
        }
        return null;
    }
}
