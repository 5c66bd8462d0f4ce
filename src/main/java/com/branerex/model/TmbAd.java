package com.branerex.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branerex.helper.ad.TmbAdWrapper;
import com.branerex.model.obj.TmbAdUnit;
import com.google.android.gms.ads.AdSize;

/**
 * One ad being shown: a banner in a layout of a list, or a popup. Its unit lists the networks to
 * try in order (mediation); the current one names the network, the ad id and the size. The
 * wrapper is the network adapter that requested it, the ad view what it loaded.
 */
public class TmbAd {

    public static enum Type {
        BANNER,
        POPUP
    }

    private static final String NET_LORVERA = "lorvera";
    private static final String NET_ADMOB = "admob";
    private static final String NET_DFP = "dfp";
    private static final String NET_BRANEREX = "branerex";

    private final Type mType;
    private final TmbAdUnit mUnit;
    private final LinearLayout mAdLayout;
    private final int mPaddingTop;
    private final int mPaddingBottom;
    private final int mViewHeight;

    private int mMediationIndex = 0;
    private TmbAdWrapper mWrapper;
    private View mAdView;

    private TmbAd(Type type, TmbAdUnit unit, LinearLayout adLayout, int paddingTop, int paddingBottom, int viewHeight) {
        mType = type;
        mUnit = unit;
        mAdLayout = adLayout;
        mPaddingTop = paddingTop;
        mPaddingBottom = paddingBottom;
        mViewHeight = viewHeight;
    }

    /**
     * A banner shown in adLayout with the given paddings, and at least viewHeight high when that
     * is above 0; null when the unit has no network to ask.
     */
    public static TmbAd banner(TmbAdUnit unit, LinearLayout adLayout, int paddingTop, int paddingBottom, int viewHeight) {
        // A banner needs a layout to show in; a unit with no configs has no network to try.
        if (unit == null || unit.confs.isEmpty() || adLayout == null) {
            return null;
        }
        return new TmbAd(Type.BANNER, unit, adLayout, paddingTop, paddingBottom, viewHeight);
    }

    /**
     * A popup; null when the unit has no network to ask.
     */
    public static TmbAd popup(TmbAdUnit unit) {
        if (unit == null || unit.confs.isEmpty()) {
            return null;
        }
        // A popup has no layout, so attachAdView only records its view and the padding calls
        // change nothing.
        return new TmbAd(Type.POPUP, unit, null, 0, 0, 0);
    }

    public Type getType() {
        return mType;
    }

    public boolean isBanner() {
        return mType == Type.BANNER;
    }

    public boolean isPopup() {
        return mType == Type.POPUP;
    }

    //
    // Mediation
    //

    /**
     * The network now tried, or null when all have been tried.
     */
    public TmbAdUnit.Config getConfig() {
        // Past the last network this is null, so getId() gives "" and every isX check gives false.
        return mMediationIndex < mUnit.confs.size() ? mUnit.confs.get(mMediationIndex) : null;
    }

    /**
     * Moves on to the next network; false when there is none left.
     */
    public boolean mediate() {
        // The index stops at size, so further calls keep returning false. With two networks the
        // first call returns true (the second network) and the next returns false.
        if (mMediationIndex < mUnit.confs.size()) {
            mMediationIndex++;
        }
        return mMediationIndex < mUnit.confs.size();
    }

    /**
     * Starts again from the first network.
     */
    public void resetMediation() {
        mMediationIndex = 0;
    }

    private String net() {
        TmbAdUnit.Config config = getConfig();
        // "" matches none of the network names.
        return config != null ? config.net : "";
    }

    public boolean isLorvera() {
        return NET_LORVERA.equals(net());
    }

    public boolean isAdmob() {
        return NET_ADMOB.equals(net());
    }

    public boolean isDFP() {
        return NET_DFP.equals(net());
    }

    /** Google (AdMob or DFP). */
    public boolean isGAD() {
        return isAdmob() || isDFP();
    }

    /** The app's own banner (image and link). */
    public boolean isBranerex() {
        return NET_BRANEREX.equals(net());
    }

    /** The ad unit id of the current network. */
    public String getId() {
        TmbAdUnit.Config config = getConfig();
        return config != null ? config.id : "";
    }

    /** The configured size in dp, else the standard banner. */
    public AdSize getGADAdSize() {
        TmbAdUnit.Config config = getConfig();
        // Both sides must be above 0; a config with only one of them gets the standard banner.
        // E.g. w 320, h 100 gives a 320 x 100 dp ad.
        if (config != null && config.w > 0 && config.h > 0) {
            return new AdSize(config.w, config.h);
        }
        return AdSize.BANNER;
    }

    //
    // Wrapper and view
    //

    public TmbAdWrapper getWrapper() {
        return mWrapper;
    }

    public void setWrapper(TmbAdWrapper wrapper) {
        mWrapper = wrapper;
    }

    /** An ad has loaded and is shown. */
    public boolean isOk() {
        return mAdView != null;
    }

    /**
     * Shows the loaded ad view: a banner replaces what its layout showed and gets its paddings.
     */
    public void attachAdView(View view) {
        if (view == null) {
            return;
        }
        if (mAdLayout != null) {
            // A view that still has another parent must be taken out first, since addView throws
            // for a view that already has one.
            if (view.getParent() instanceof ViewGroup && view.getParent() != mAdLayout) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Whatever the layout held before is replaced by the ad.
            mAdLayout.removeAllViews();
            mAdLayout.addView(view);
            mAdLayout.setPadding(mAdLayout.getPaddingLeft(), mPaddingTop, mAdLayout.getPaddingRight(), mPaddingBottom);
            if (mViewHeight > 0) {
                mAdLayout.setMinimumHeight(mViewHeight);
            }
        }
        // Recorded for a popup too, so isOk() turns true once any ad view is attached.
        mAdView = view;
    }

    /**
     * Takes the ad view out of the layout.
     */
    public void detachAdView() {
        if (mAdLayout != null && mAdView != null) {
            mAdLayout.removeView(mAdView);
        }
        // Cleared even without a layout, so isOk() turns false in either case.
        mAdView = null;
    }

    /**
     * Lets an empty banner layout take no room.
     */
    public void removePadding() {
        if (mAdLayout != null) {
            // The side paddings are kept; only top, bottom and the minimum height are dropped.
            mAdLayout.setPadding(mAdLayout.getPaddingLeft(), 0, mAdLayout.getPaddingRight(), 0);
            mAdLayout.setMinimumHeight(0);
        }
    }
}
