/*
 * Shows a form for reporting details of an object and posts what the user typed to a report API.
 * The object comes from the arguments and is read in onAttach. setupView wires the five input rows
 * and the free-text box, and the submit click builds a URL-encoded query from the non-empty
 * fields. That query goes to the shared connection helper together with mOnSubmitReportListener.
 * The listener switches to the UI thread to show a retry, error or success dialog, and success
 * also leaves the screen. onDestroyView stops the helper and clears the field, and onCreateView
 * fetches it again if the view is rebuilt.
 */
package com.branerex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.branerex.app.R;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbReport;
import com.branerex.model.util.Lang;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.KeyboardUtil;
import com.branerex.view.OKAlertView;
import com.branerex.view.report.TmbReportRowView;

public class TmbReportFragment extends TmbFragment
{
    /**
     * Argument key for the object to report. onAttach casts the value back to TmbReport, so the
     * object passed to fragmentWithTmbObj must be a TmbReport or that cast throws.
     */
    public static final String KEY_Object = "obj";
    private TmbConnectionHelper mTmbConnectionHelper;
    private TmbReportRowView timeRow,locationRow,websiteRow,emailRow,phoneRow;
    private EditText otherReportEditText;
    private KeyboardUtil      keyboardUtil;
    /**
     * Set once in onAttach and then read by getTitle and by the submit click, neither of which
     * checks it for null.
     */
    private TmbReport tmbReport;

    /**
     * Builds the fragment through fragmentWithTmbUrl, which always sets an argument bundle, so
     * getArguments() is non-null here and the object joins the "tmb_url" entry in the same bundle.
     */
    public static TmbReportFragment fragmentWithTmbObj(TmbUrl tmbUrl, TmbObj obj)
    {
        TmbReportFragment fragment = fragmentWithTmbUrl(tmbUrl);
        fragment.getArguments().putSerializable(KEY_Object, obj);
        return fragment;
    }

    /**
     * Puts the screen URL under "tmb_url" in a fresh bundle. fragmentWithTmbObj adds any further
     * arguments to that same bundle afterwards.
     */
    public static TmbReportFragment fragmentWithTmbUrl(TmbUrl tmbUrl)
    {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        TmbReportFragment fragment = new TmbReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl()
    {
        return new TmbUrl(TmbUrl.Screen.REPORT);
    }

    @Override
    public String getTitle()
    {
        // A non-empty base title wins. Only an empty one falls back to the report-name format
        // string, and only while an activity is attached. Otherwise the empty string is returned
        // as is.
        String rt = super.getTitle();
        if(rt.isEmpty() && mActivity != null)
            rt = getString(R.string.p_report,tmbReport.getReportName());
        return rt;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Bundle args = getArguments();
        if(args != null)
        {
            // Fills the field only while it is still null, so attaching again keeps the instance
            // already held instead of reading a new one from the bundle.
            if(tmbReport == null) tmbReport = (TmbReport) args.getSerializable(KEY_Object);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tmb_frag_report, container, false);
        // Fetched each time the view is built because onDestroyView stops the helper and sets the
        // field to null.
        mTmbConnectionHelper = TmbConnectionHelper.getInstance();
        setupView(view);
        return view;
    }

    /**
     * Each row receives the activity before use. The KeyboardUtil enabled at the end is tied to
     * this root view, and onDestroyView disables it.
     */
    protected void setupView(View view)
    {

        timeRow = (TmbReportRowView) view.findViewById(R.id.tmb_report_time_row);
        timeRow.setActivity(getActivity());
        locationRow = (TmbReportRowView) view.findViewById(R.id.tmb_report_location_row);
        locationRow.setActivity(getActivity());
        websiteRow = (TmbReportRowView) view.findViewById(R.id.tmb_report_website_row);
        websiteRow.setActivity(getActivity());
        emailRow = (TmbReportRowView) view.findViewById(R.id.tmb_report_email_row);
        emailRow.setActivity(getActivity());
        phoneRow = (TmbReportRowView) view.findViewById(R.id.tmb_report_phone_row);
        phoneRow.setActivity(getActivity());
        otherReportEditText = (EditText) view.findViewById(R.id.tmb_report_other_report_edittext);
        view.findViewById(R.id.tmb_report_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query starts with the language and the reported URL, and each field below
                // appends only when it has text. For example, a phone of 123 and no other input
                // gives "lang_curr=…&url=…&tel=123". Values are URL-encoded, so a typed "&" or "%"
                // stays in its field when the helper reads the query back.
                String queryString = String.format("lang_curr=%s&url=%s", Lang.currentLang(), Uri.encode(tmbReport.reportUrl));
                Log.d("reportUrl","reportUrl"+tmbReport.reportUrl);
                Editable time = timeRow.getEditText().getText();
                Editable location = locationRow.getEditText().getText();
                Editable website = websiteRow.getEditText().getText();
                Editable email = emailRow.getEditText().getText();
                Editable phone = phoneRow.getEditText().getText();
                Editable otherText = otherReportEditText.getText();

                // TextUtils.isEmpty treats null and zero-length text as empty, so a field holding
                // only spaces is still sent, encoded as %20.
                if (!TextUtils.isEmpty(time)) {
                    queryString += String.format("&time_slot=%s", Uri.encode(time.toString()));
                }
                if(!TextUtils.isEmpty(location))
                {
                    queryString += String.format("&addr=%s", Uri.encode(location.toString()));
                }
                if(!TextUtils.isEmpty(website))
                {
                    queryString += String.format("&website=%s", Uri.encode(website.toString()));
                }
                if(!TextUtils.isEmpty(email))
                {
                    queryString += String.format("&email=%s", Uri.encode(email.toString()));
                }
                if(!TextUtils.isEmpty(phone))
                {
                    queryString += String.format("&tel=%s", Uri.encode(phone.toString()));
                }
                if(!TextUtils.isEmpty(otherText))
                {
                    queryString += String.format("&detail=%s", Uri.encode(otherText.toString()));
                }
                Log.d("queryString", "queryString="+queryString);

                // The report goes to the /api/report.php path, with the query string handed to
                // requestPost. The answer arrives later on mOnSubmitReportListener, not here.
                String reqStr = TmbUrl.getApiPath("/api/report.php", null);
                mTmbConnectionHelper.requestPost(reqStr, queryString, mOnSubmitReportListener);
            }
        });
        keyboardUtil = new KeyboardUtil(getActivity(), view);
        keyboardUtil.enable();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Undoes the enable() done in setupView for this view.
        keyboardUtil.disable();
        // Stops any request still running for this screen and drops the reference. A listener
        // callback that is still posted still checks mActivity before showing anything.
        if(mTmbConnectionHelper != null)
        {
            mTmbConnectionHelper.stop();
            mTmbConnectionHelper = null;
        }
    }

    @Override
    protected int softInputMode()
    {
        // Pan mode moves the window up when the keyboard opens instead of resizing it, so the form
        // keeps its layout while the focused field stays visible.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public void trackPageView()
    {
        TmbGATracker.trackPageView(getTmbUrl());
    }

    /**
     * Both callbacks post to runOnUiThread. They check mActivity once before posting and again
     * inside the runnable, because the fragment can lose its activity between the post and the
     * run.
     */
    private TmbConnection.TmbConnectionListener mOnSubmitReportListener = new TmbConnection.TmbConnectionListener() {
        @Override
        public void connectionDidFinishWithData(TmbConnection connection, final TmbJSON json, String data) {
            mLogger.debug("connectionDidFinishWithData" + json);
            if(mActivity != null)
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(mActivity == null) return;
                        // A null json shows the retry error. A response whose status is not OK
                        // shows the server's error string in a dialog that only dismisses.
                        // Anything else shows the done message.
                        if(json == null)
                            OKAlertView.showRetryErr(mActivity);
                        else if(!json.isStatusOk())
                            OKAlertView.showWithTitleAndMessageWithoutCancel(mActivity, "", json.errorString(), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                }
                            });
                        else
                            OKAlertView.showWithTitleAndMessageWithoutCancel(mActivity, "", getString(R.string.opt_done), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                   // Dismissing the success dialog also pops the back stack,
                                   // closing this form and returning to the previous screen.
                                   getFragmentManager().popBackStack();

                                }
                            });
                    }
                });
            }
        }

        @Override
        public void connectionDidFailWithError(TmbConnection connection, String error, int statuscode) {
            mLogger.debug("connectionDidFailWithError" + error);
            if(mActivity != null)
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(mActivity == null) return;
                        // Every transport failure shows the same retry error as a null JSON
                        // response, whatever the error text or status code.
                        OKAlertView.showRetryErr(mActivity);
                    }
                });
            }
        }
    };
}
