/*
 * On Android versions before KitKat, invalidates the pager's parent on each scroll callback while
 * a drag or settle is in progress. On KitKat and later, both callbacks return at once.
 */
package com.branerex.view.listener;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FixViewPagerUiListener implements ViewPager.OnPageChangeListener {

    ViewPager mPager;
    boolean   mNeedsRedraw;

    public FixViewPagerUiListener(ViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            return;

        if ( mNeedsRedraw ) {
            // The parent is redrawn, not the pager itself. A null parent is skipped.
            View root = (View) mPager.getParent();
            if ( root != null )
                root.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            return;

        // Any state other than idle turns redrawing on, and going back to idle turns it off.
        mNeedsRedraw = ( state != ViewPager.SCROLL_STATE_IDLE );
    }

}
