/*
 * Counts started activities across the process and notifies LorveraManager when the count first
 * reaches one (foreground) or drops to zero or below (background). One instance is created by the
 * first getInstance call, and it keeps that call's context and passes it to every LorveraManager
 * notification. onResume schedules a focus-change notification one second later. If onPause has
 * run before, onResume also schedules a banner reload one second later. onFragmentViewCreated
 * reloads the banner at once.
 */
package com.lorvera.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.lorvera.sdk.manager.LorveraManager;

/**
 * Process-wide singleton that turns activity lifecycle calls into foreground, background, focus
 * and banner-reload notifications for LorveraManager.
 */
public class LorveraHandler {

    private final String logTag = LorveraHandler.class.getName();
    private static LorveraHandler instance;
    /**
     * Static, so it is shared across instances: it holds the number of onStart calls minus onStop
     * calls, and only reaching 1 or falling to 0 or below triggers a notification.
     */
    private static int activeCount = 0;
    private static boolean backPressed = false;
    /**
     * Set by the first onPause and never cleared by any shown method, so every onResume after that
     * also schedules a banner reload.
     */
    private boolean paused = false;
    private Context context;
    private Handler handler;
    private PowerManager powerManager;

    private LorveraHandler(Context context) {
        // Rejecting null here matters because this context is passed to every LorveraManager
        // notification.
        if(null == context) throw new NullPointerException("context cannot be null.");
        this.context = context;
        this.powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }

    public static LorveraHandler getInstance(Context context) {
        // Only the first call builds the instance. Later calls return it and ignore their context
        // argument.
        if(null == instance) {
            instance = new LorveraHandler(context);
        }

        return instance;
    }

    public void onStart() {
        Log.i(this.logTag, "onStart active:" + activeCount);

        activeCount ++;

        // Example: the first onStart moves the count from 0 to 1 and sends the foreground notice;
        // a second activity starting raises it to 2 and sends nothing.
        if (activeCount == 1) {
            Log.i(this.logTag,"applicationWillEnterForeground");
            LorveraManager.notifyApplicationBecomeActive(this.context);
        }
    }

    public void onStop() {
        Log.i(this.logTag, "onStop active:" + activeCount);

        activeCount --;

        // With two started activities, the first stop leaves the count at 1 and sends nothing.
        // Because the test is <= 0, a stop without a matching start also reports background.
        if(activeCount <= 0) {
            Log.i(this.logTag, "applicationDidEnterBackground");
            LorveraManager.notifyApplicationResignActive(this.context);
        }
    }

    public void onBackPressed() {
        LorveraHandler.backPressed = true;
    }

    /**
     * Returns true only when LorveraManager wants to consume the back press, so the caller can skip
     * its own handling.
     */
    public boolean lorveraBackButtonPressed() {
        boolean hasOverridden = false;
        if(LorveraManager.isLorveraNeedOverrideBackPress()) {
            LorveraManager.notifyBackButtonDidPress(this.context);
            hasOverridden = true;
        }

        return hasOverridden;
    }

    public void onResume() {
        Log.i(this.logTag,"onResume");

        // A new Handler is built on every resume. With no Looper argument it posts to the calling
        // thread's Looper, so onResume must run on a thread that has one.
        this.handler = new Handler();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityDidChange();
            }
        }, 1000);

        if(this.paused) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadBanner();
                }
            }, 1000);
        }
    }

    public void onPause() {
        Log.i(this.logTag, "onPause");
        if(!this.paused) {
            this.paused = true;
        }
    }

    private void activityDidChange() {
        Log.i(this.logTag, "activityDidChange");
        LorveraManager.notifyActivityFocusChanged(this.context);
    }

    private void reloadBanner() {
        Log.i(this.logTag,"reloadBanner");
        LorveraManager.notifyBannerReload(this.context);
    }

    public void onFragmentViewCreated() {
        Log.i(this.logTag, "onFragmentViewCreated");
        this.reloadBanner();
    }
}
