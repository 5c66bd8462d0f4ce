/*
 * Scans QR codes with the camera and passes each decoded text to TmbScreenManager.handleUrlString,
 * then resumes the preview so scanning continues. The camera is started 200 ms after onResume, and
 * only if the fragment is still resumed and its scanner view still exists. onPause stops the
 * camera, and onDestroyView drops the view reference that the delayed start checks.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbUrl;
import com.branerex.view.anim.EndPointFrag;
import com.branerex.view.qr.TmbQrCodeScannerView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class TmbQrScanFragment extends TmbFragment implements EndPointFrag {

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbQrScanFragment fragmentWithNothing() {
        // No arguments bundle is set, unlike the other fragments' factories.
        return new TmbQrScanFragment();
    }

    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public TmbQrScanFragment() {
        super();
    }

    /***********************************************************************************************
     * Override
     **********************************************************************************************/

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.QR_SCAN);
    }

    /***********************************************************************************************
     * Fragment Life Cycle
     **********************************************************************************************/

    private TmbQrCodeScannerView mScannerView;
    /**
     * After each result, the preview is resumed with this same handler, so further codes keep
     * arriving here.
     */
    private ZXingScannerView.ResultHandler mResultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            String result = rawResult.getText();
            TmbScreenManager.handleUrlString(result, false);

            if (mScannerView != null) {
                mScannerView.resumeCameraPreview(this);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isResettingBackStack()) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.tmb_frag_qrscan, container, false);

        mScannerView = (TmbQrCodeScannerView) rootView.findViewById(R.id.qrscan_scannerView);
        if (mScannerView != null) {
            // The flash toggle image from the layout is handed to the scanner view.
            mScannerView.setFlashButton((ImageView) rootView.findViewById(R.id.qrScanner_flash));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling this makes a still-pending delayed start skip the camera for a destroyed view.
        mScannerView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mOnResumed is checked when the runnable runs, not when it is posted. If onPause happens
        // within the 200 ms, the camera is not started on a paused fragment.
        BaseActivity.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOnResumed) {
                    if (mScannerView != null) {
                        mScannerView.onResume(mResultHandler);
                    }
                }
            }
        }, 200L);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the camera started in the delayed runnable. It is skipped when no view exists.
        if (mScannerView != null) {
            mScannerView.onPause();
        }
    }
}
