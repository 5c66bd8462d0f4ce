/*
 * Implements the app's DialogBuilder interface on top of the platform AlertDialog.Builder. Each
 * setter is forwarded and returns this builder, so calls can be chained before show. The nested
 * Factory creates one builder per context, and the dialog theme is fixed when the builder is
 * constructed.
 */
package com.branerex.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.branerex.view.DialogBuilder;

public class NativeDialogBuilder implements DialogBuilder {
    private AlertDialog.Builder mBuilder;

    public static class Factory implements DialogBuilder.Factory {
        public DialogBuilder createBuilder(Context context) {
            return new NativeDialogBuilder(context);
        }
    }

    public NativeDialogBuilder(Context context) {
        // Below Honeycomb, where the Holo themes do not exist, the context is wrapped in
        // Theme_Dialog. From Honeycomb on, it is wrapped in a Holo dialog theme with no action bar
        // and a minimum width.
        mBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        context, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Dialog : android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth));
    }

    @Override
    public DialogBuilder setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    @Override
    public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mBuilder.setItems(items, listener);
        return this;
    }

    @Override
    public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public Dialog show() {
        return mBuilder.show();
    }
}
