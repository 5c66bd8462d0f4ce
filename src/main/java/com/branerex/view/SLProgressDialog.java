/*
 * Shows a non-cancelable loading spinner: loading() shows a separate inner ProgressDialog with the
 * loading text, and stop() dismisses it if it is showing. The outer dialog itself is not shown by
 * these methods.
 */
package com.branerex.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.branerex.app.R;

public class SLProgressDialog extends ProgressDialog{
  private ProgressDialog pDialog;
  
  private Context mContext;
  
  public SLProgressDialog(Context context) {
    super(context);
    this.mContext = context;
    this.pDialog = new ProgressDialog(this.mContext);
  }
  
  public void loading() {    
    pDialog.setMessage(this.mContext.getResources().getString(R.string.msg_loading));
    pDialog.setCancelable(false);
    pDialog.show();
  }
  
  public void stop() {    
    if (pDialog.isShowing())
      pDialog.dismiss();
  }
}
