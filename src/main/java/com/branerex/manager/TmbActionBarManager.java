/*
 * Base class that styles a fragment's custom toolbar. Subclasses supply the background resource,
 * the title and logo, and whether a menu icon is allowed, and onPrepareOptionsMenu applies them in
 * a fixed order. The background is set first because the icon and title colours are then chosen by
 * inspecting the background just applied. The nested Instance holds one process-wide
 * implementation that callers register with set and fetch with get.
 */
package com.branerex.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.foundation.R;
import com.branerex.view.TmbToolbar;
import com.branerex.view.anim.EndPointFrag;

public abstract class TmbActionBarManager {

    public abstract void onAttach(Context context, Fragment fragment);

    protected abstract int getBackgroundRes(Fragment fragment);

    protected abstract boolean disableMenuNavIcon(Fragment fragment);

    protected abstract void setupTitleAndLogo(Fragment fragment);

    public Drawable onDecorateNavMenuIcon(TmbToolbar toolbar, Drawable drawable) {
        return drawable;
    }

    public abstract void onViewCreated(BaseActivity activity, Fragment fragment, TmbToolbar toolbar);

    public void onDestroyView(Fragment fragment, TmbToolbar toolbar) {
    }

    /**
     * Does nothing without a current activity or when the fragment's view has no tmbToolbar.
     */
    public void onPrepareOptionsMenu(Fragment fragment, Menu menu) {

        BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity == null)
            return;

        TmbToolbar toolbar = getToolbar(fragment);
        if (toolbar == null)
            return;

        Resources r = activity.getResources();

        toolbar.onPrepareOptionsMenu();

        // background
        int bgRes = getBackgroundRes(fragment);
        // View.NO_ID from a subclass means no background resource, so the toolbar is made
        // transparent; forceIconWhite then sees a transparent ColorDrawable and picks white.
        if (bgRes != View.NO_ID) {
            toolbar.setBackgroundResource(getBackgroundRes(fragment));
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }

        // title, logo
        setupTitleAndLogo(fragment);

        // tmbnavicon
        TmbToolbar.Icon navIcon = fragment instanceof EndPointFrag
                ? TmbToolbar.Icon.CLOSE
                : activity.getBackStackEntryCount() > 0
                ? TmbToolbar.Icon.BACK
                : !disableMenuNavIcon(fragment)
                ? TmbToolbar.Icon.MENU
                : null;
        // Chosen in priority order: an EndPointFrag gets CLOSE; otherwise a non-empty back stack
        // gets BACK; otherwise MENU unless the subclass disables it, in which case null leaves no
        // nav icon.
        toolbar.setTmbNavIcon(navIcon);

        // all action item icon color
        boolean forceWhite = (forceIconWhite(fragment, toolbar) ||
                toolbar.getBackground() == null);
        toolbar.setAllItemToWhiteColor(forceWhite);

        // title text color
        toolbar.setTitleTextColor(titleColor(fragment, toolbar));

    }

    /**
     * Returns white for no background, or for a plain colour equal to the 60% black overlay or to
     * transparent. Any other drawable, such as a bitmap or a different colour, returns false,
     * giving dark icons.
     */
    protected boolean forceIconWhite(Fragment currentFragment, TmbToolbar toolbar) {
        Drawable background = toolbar.getBackground();
        if (background == null)
            return true;

        if (background instanceof ColorDrawable) {
            int bg = ((ColorDrawable) background).getColor();
            return bg == toolbar.getResources().getColor(R.color.black_overlay_60alpha) ||
                    bg == Color.TRANSPARENT;
        }

        return false;
    }

    /**
     * Title follows the icon rule: white on a missing, transparent or overlay background, black
     * otherwise.
     */
    private int titleColor(Fragment currentFragment, TmbToolbar toolbar) {
        boolean forceWhite = forceIconWhite(currentFragment, toolbar);
        return forceWhite ? Color.WHITE : Color.BLACK;
    }

    /**
     * Finds the toolbar by R.id.tmbToolbar; null when the fragment or its view is missing.
     */
    private static TmbToolbar getToolbar(Fragment fragment) {
        if (fragment == null)
            return null;

        View v = fragment.getView();
        if (v == null)
            return null;
        return ((TmbToolbar) v.findViewById(R.id.tmbToolbar));
    }

    /**
     * Holds the single TmbActionBarManager shared by callers; get returns null until set has been
     * called.
     */
    public static class Instance {
        public static TmbActionBarManager sInstance;

        public static void set(TmbActionBarManager aInstance) {
            sInstance = aInstance;
        }

        public static TmbActionBarManager get() {
            return sInstance;
        }
    }
}
