/*
 * Camera view that scans only QR codes with autofocus, draws corner brackets through
 * TmbViewFinderView, and drives an optional flash toggle button. A host calls onResume/start and
 * onPause/stop in pairs. start checks camera permission, asks for it once, and leaves the current
 * screen if it is still missing on a later try. The user's flash choice lives in mFlash, so it is
 * reapplied each time the camera restarts, while the button icon follows the flash state reported
 * by the superclass.
 */
package com.branerex.view.qr;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.branerex.activity.BaseActivity;
import com.branerex.foundation.R;
import com.branerex.util.PermissionUtils;
import com.branerex.view.OKAlertView;

import java.util.Collections;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class TmbQrCodeScannerView extends ZXingScannerView implements View.OnClickListener {

    public static final int ONRESUME_DELAY_TIME = 200;

    /**
     * Set on the first permission request and never cleared, so a later start without permission
     * leaves the screen instead of asking again.
     */
    private boolean mRequestedPermission;
    /**
     * The flash state the user chose with the button, kept here because start applies it again
     * after the camera is started.
     */
    private boolean mFlash;

    private ImageView mFlashButton;

    public TmbQrCodeScannerView(Context context) {
        this(context, null);
    }

    public TmbQrCodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoFocus(true);
        setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new TmbViewFinderView(context);
    }

    @Override
    public void setFlash(boolean enabled) {
        // Every flash change, whether from start or from the button, passes through here, so the
        // icon stays matched to the flash state.
        super.setFlash(enabled);
        updateFlashIcon();
    }

    @Override
    public void setupCameraPreview(CameraWrapper cameraWrapper) {
        super.setupCameraPreview(cameraWrapper);

        BaseActivity activity = BaseActivity.sCurrentActivity;

        // When no camera wrapper is passed, this alert is shown, and its OK button leaves the
        // screen through onBackPressStatic. It is skipped when no current activity is known.
        if(cameraWrapper == null && activity != null) {
            OKAlertView.showWithTitleAndMessage(activity, "",
                    activity.getString(R.string.err_camera),
                    null, activity.getString(R.string.opt_ok),
                    null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            BaseActivity.onBackPressStatic();
                        }
                    });
        }
    }

    public void onResume(ResultHandler resultHandler) {
        start(resultHandler);
    }

    public void onPause() {
        stop();
    }

    public void start(ResultHandler resultHandler) {
        if(PermissionUtils.checkCameraPermission(getContext())) {
            setResultHandler(resultHandler);
            startCamera();
            // The flash button is shown only while the camera runs and is hidden again in stop.
            if(mFlashButton != null) mFlashButton.setVisibility(View.VISIBLE);
            setFlash(mFlash);
        } else if(!mRequestedPermission) {
            mRequestedPermission = true;
            PermissionUtils.requestCameraPermission(BaseActivity.sCurrentActivity);
        } else {
            BaseActivity.onBackPressStatic();
        }
    }

    public void stop() {
        setResultHandler(null);
        stopCamera();
        if(mFlashButton != null) mFlashButton.setVisibility(View.GONE);
    }

    public void updateFlashIcon() {
        int drawableResourceId = getFlash() ? R.drawable.ios_flash_on_24dp : R.drawable.ios_flash_off_24dp;
        if(mFlashButton != null) mFlashButton.setImageResource(drawableResourceId);
    }

    public void setFlashButton(ImageView imageView) {
        // The old button is detached so that its clicks no longer toggle the flash.
        if(mFlashButton != null) mFlashButton.setOnClickListener(null);
        if(imageView != null) imageView.setOnClickListener(this);
        mFlashButton = imageView;
    }

    @Override
    public void onClick(View view) {
        if(view == null) return;
        // Only clicks on the current flash button toggle the flash. For example, mFlash false
        // becomes true, and setFlash(true) also switches the icon to the on drawable.
        if(view == mFlashButton) {
            mFlash = !mFlash;
            setFlash(mFlash);
        }
    }
}
