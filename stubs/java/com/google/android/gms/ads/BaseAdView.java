// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads SDK, not served by any registry here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A banner view that shows nothing: it stays empty (no children, so it measures 0 when wrapped)
 * and every load ends with onAdFailedToLoad on the main thread, as the SDK does when it has no ad.
 */
public abstract class BaseAdView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mAdUnitId;
    private AdListener mAdListener;

    protected BaseAdView(@NonNull Context context) {
        super(context);
    }

    protected BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The unit id given to setAdUnitId (null before). */
    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    @Nullable
    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(@Nullable AdListener listener) {
        mAdListener = listener;
    }

    /** Starts a load; the listener set at the time the answer comes hears the failure. */
    public void loadAd(@NonNull AdRequest request) {
        // No check that the unit id and size are set, unlike the SDK, which throws
        // IllegalStateException.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                            "No ad to show: Google Mobile Ads is not available in this build.",
                            MobileAds.ERROR_DOMAIN));
                }
            }
        });
    }

    public void destroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
    }
}
