/*
 * Resolves a device identifier asynchronously. The constructor starts a worker thread that queries
 * the Google advertising id and posts the result to the UI thread. There, applyDeviceId picks the
 * id, saves it to SharedPreferences and notifies the callback. When no advertising id is
 * available, the current time in milliseconds prefixed with u is used instead. getDeviceId and
 * getDeviceIdStatus return null and false until that step has run.
 */
package com.lorvera.sdk.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorvera.sdk.utilities.LorveraConstant.LorveraBannerAPIType;

import java.io.IOException;

public class LorveraDeviceIdGetter {

    //Fields from the constructor
    private Context context;
    private LorveraDeviceIdGetterCallback callback;

    /**
     * Set on the UI thread by applyDeviceId, and null before the callback fires.
     */
    private String deviceId;
    /**
     * Mirrors the limit-ad-tracking flag and is assigned only on the Google id path. On the
     * fallback path it keeps its prior value, which is false for a new getter.
     */
    private boolean deviceIdStatus;
    public LorveraBannerAPIType apiType = LorveraBannerAPIType.LORVERA_BANNER_API_AD_SERVE;

    private String fallbackPrefix = "u";
    private String statusUnknown = "UNKNOWN";
    private String statusGoogleAdId = "GOOGLE_AD_ID";

    /**
     * Assigned before start() is called, so the UI-thread runnable finds it set when it joins.
     */
    private Thread deviceIdThread;

    public LorveraDeviceIdGetter(Context context, LorveraDeviceIdGetterCallback deviceIDGetterCallback) {
        this.context = context;
        this.callback = deviceIDGetterCallback;
        // context must be an Activity, because the worker later casts it to post back to the UI
        // thread.
        startDeviceIdFetch(context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean getDeviceIdStatus() {
        return deviceIdStatus;
    }


    private void startDeviceIdFetch(final Context context) {
        final LorveraDeviceIdGetter getter = this;
        deviceIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAdvertisingInfo(context, getter);
            }
        });
        deviceIdThread.start();
    }

    /**
     * Runs on the UI thread. On the fallback path a clock reading of 12345 ms gives deviceId
     * u12345 and status key UNKNOWN.
     */
    private void applyDeviceId(String mAdvertisingId, boolean mIsLimitAdTrackingEnabled) {
        String id;
        String statusKey;
        try {
            //Try to use google ad id first
            id = mAdvertisingId;
            statusKey = statusGoogleAdId;

            if(id == null){
                // Google ad id failed to be used, fall back to use generated id
                id = "" + System.currentTimeMillis();
                statusKey = statusUnknown;
            }

        } catch (Exception e) {
            // Fall back to use timestamp
            id = "" + System.currentTimeMillis();
            statusKey = statusUnknown;

        }
        // Set result
        if (statusKey.equals(statusGoogleAdId)) {
            // Google ad id are used
            deviceId = id;
            deviceIdStatus = mIsLimitAdTrackingEnabled;
        } else if (statusKey.equals(statusUnknown)) {
            // GenerateID are used
            deviceId = fallbackPrefix + id;
        }

        LorveraLogController.debug("[LorveraDeviceIdGetter] getDeviceId(): deviceId[" + deviceId + "], status[" + statusKey + "]");

        // Save in shared preferences
        SharedPreferences hpref = context.getSharedPreferences("LorveraDeviceID", 0);
        String preDeviceId = hpref.getString("lorveraDeviceId", "");
        // Defaults to true. On a first run the stored id is empty, so the write always happens
        // then.
        boolean preDeviceIdStatus = hpref.getBoolean("lorveraDeviceIdStatus", true);

        if ((!preDeviceId.equals(id)) || (preDeviceIdStatus != deviceIdStatus)) {
            SharedPreferences.Editor edit = hpref.edit();
            edit.putString("lorveraDeviceId", id);
            edit.putBoolean("lorveraDeviceIdStatus", deviceIdStatus);
            edit.commit();
        }

        //If callback provided, run callback method
        if(callback != null){
            callback.didDeviceIDReceived(this);
        }
    }

    /**
     * Runs on the worker thread. Each listed failure is logged and leaves advertisingIdInfo null,
     * which selects the fallback id. Other runtime exceptions are not caught here.
     */
    private void fetchAdvertisingInfo(Context context, final LorveraDeviceIdGetter getter) {
        AdvertisingIdClient.Info advertisingIdInfo = null;
        try {
            advertisingIdInfo =  AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            LorveraLogController.error("[LorveraDeviceIdGetter] IOException error: ", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            LorveraLogController.error("[LorveraDeviceIdGetter] GooglePlayServicesNotAvailableException error: ", e);
        } catch (IllegalStateException e) {
            LorveraLogController.error("[LorveraDeviceIdGetter] IllegalStateException error: ", e);
        } catch (GooglePlayServicesRepairableException e) {
            LorveraLogController.error("[LorveraDeviceIdGetter] GooglePlayServicesRepairableException error: ", e);
        }
        final AdvertisingIdClient.Info RealadvertisingIdInfo = advertisingIdInfo;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // join waits for the worker to exit. The worker has already posted this
                    // runnable, so the wait covers only the end of its run method.
                    deviceIdThread.join();
                    if (RealadvertisingIdInfo == null) {
                        getter.applyDeviceId(null, false);
                    } else {
                        getter.applyDeviceId(RealadvertisingIdInfo.getId(), RealadvertisingIdInfo.isLimitAdTrackingEnabled());
                    }
                } catch (InterruptedException e) {
                    LorveraLogController.error("[LorveraDeviceIdGetter] InterruptedException error: ", e);
                    getter.applyDeviceId(null, false);
                }catch (Exception e) {
                    LorveraLogController.error("[LorveraDeviceIdGetter] error: ", e);
                    getter.applyDeviceId(null, false);
                }
            }
        });
    }




}
