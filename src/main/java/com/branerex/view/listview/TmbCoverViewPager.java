/*
 * A ViewPager that auto-scrolls every 2000 ms, keeps scrolling while touched, and measures its
 * height to fit its tallest child. Two flags wrap the library's start and stop calls.
 * mAutoScrollStarted makes a repeated start or stop a no-op. mDisableAutoScroll blocks both once
 * it is set, so setDisableAutoScroll(true) has to stop the scroll before it raises the flag.
 */
package com.branerex.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.branerex.view.listener.FixViewPagerUiListener;

public class TmbCoverViewPager extends AutoScrollViewPager {

	private static final long AUTO_SCROLL_INTERVAL = 2000;

	public TmbCoverViewPager(Context context) {
		this(context, null);
	}

	public TmbCoverViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new FixViewPagerUiListener(this));
		this.setInterval(AUTO_SCROLL_INTERVAL);
		this.setAutoScrollDurationFactor(1.5d);
		this.setStopScrollWhenTouch(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size the pager to its tallest child
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child's height is measured unconstrained so it reports its natural height. With
			// no children, maxHeight stays 0 and the pager is measured at 0 height.
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight();
			if (height > maxHeight) {
				maxHeight = height;
			}
		}

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                                MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

        private boolean mAutoScrollStarted;
        private boolean mDisableAutoScroll;

        @Override
        public void startAutoScroll() {
                if (!mDisableAutoScroll && !mAutoScrollStarted && !isStopByTouch()) {
                        super.startAutoScroll();
                        mAutoScrollStarted = true;
                }
        }

        @Override
        public void stopAutoScroll() {
                if (!mDisableAutoScroll && mAutoScrollStarted) {
                        super.stopAutoScroll();
                        mAutoScrollStarted = false;
                }
        }

        public void setDisableAutoScroll(boolean disableAutoScroll) {
                // The stop runs before the flag is set because stopAutoScroll does nothing once
                // mDisableAutoScroll is true. Clearing the flag later does not restart scrolling
                // by itself.
                if (disableAutoScroll) {
                        stopAutoScroll();
                }
                mDisableAutoScroll = disableAutoScroll;
        }

}
