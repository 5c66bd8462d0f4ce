/*
 * Maps WheelScroller onto the x axis: it reads touch x, scrolls and flings the Scroller only
 * horizontally, and reports its x position.
 */
package com.branerex.view.picker;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Wheel scroller along the x axis.
 */
public class WheelHorizontalScroller extends WheelScroller {

    public WheelHorizontalScroller(Context context, ScrollingListener listener) {
        super(context, listener);
    }

    @Override
    protected int getCurrentScrollerPosition() {
        return mScroller.getCurrX();
    }

    @Override
    protected int getFinalScrollerPosition() {
        return mScroller.getFinalX();
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getX();
    }

    @Override
    protected void scrollerStartScroll(int distance, int time) {
        // Starting from x 0 matches WheelScroller resetting mLastScrollPosition to 0, so each
        // frame's delta is measured from the scroll's start.
        mScroller.startScroll(0, 0, distance, 0, time);
    }

    @Override
    protected void scrollerFling(int position, int velocityX, int velocityY) {
        // The fling is left unbounded in both directions; a non-cyclic wheel's ends are enforced
        // by the wheel stopping the scroller instead.
        final int maxPosition = Integer.MAX_VALUE;
        final int minPosition = -maxPosition;
        mScroller.fling(position, 0, velocityX, 0, minPosition, maxPosition, 0, 0);
    }
}
