package com.branerex.view.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Turns drags and flings on a wheel into scroll distances along one axis, animates programmatic
 * scrolls and flings, and asks the wheel to justify (snap to an item) when movement stops.
 */
public abstract class WheelScroller {

    /**
     * Callbacks from the scroller to its wheel.
     */
    public interface ScrollingListener {
        /** Content moved by distance pixels (positive: towards the end of the axis). */
        void onScroll(int distance);

        /** A finger went down on the wheel. */
        void onTouch();

        /** The finger went up. */
        void onTouchUp();

        /** A drag, fling or animated scroll began. */
        void onStarted();

        /** All movement, justification included, has ended. */
        void onFinished();

        /** Movement stopped; the wheel may start a scroll to snap to an item. */
        void onJustify();
    }

    /** Animated scrolls without a given duration take this long (ms). */
    private static final int SCROLLING_DURATION = 400;

    /** Distances below this many pixels count as arrived. */
    public static final int MIN_DELTA_FOR_SCROLLING = 1;

    /** Animation step, one frame. */
    private static final long FRAME_DELAY_MS = 16;

    private static final int MESSAGE_SCROLL = 0;

    private final ScrollingListener mListener;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    protected final Scroller mScroller;

    private int mLastScrollPosition;
    private float mDownPosition;
    private float mLastTouchedPosition;
    private boolean mIsBeingDragged;
    private boolean mIsScrollingPerformed;

    /**
     * Uses the main looper so onScroll and the wheel's drawing run on the UI thread.
     */
    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mScroller.computeScrollOffset();
            final int currPosition = getCurrentScrollerPosition();
            // scroll and fling start at position 0, so each step reports only the change since the
            // last frame.
            final int delta = currPosition - mLastScrollPosition;
            mLastScrollPosition = currPosition;
            if (delta != 0) {
                mListener.onScroll(delta);
            }
            // Within a pixel of the target counts as arrived. The animation is forced to end so
            // justify runs now.
            if (Math.abs(currPosition - getFinalScrollerPosition()) < MIN_DELTA_FOR_SCROLLING) {
                mScroller.forceFinished(true);
            }
            if (!mScroller.isFinished()) {
                mAnimationHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL, FRAME_DELAY_MS);
            } else {
                justify();
            }
        }
    };

    public WheelScroller(Context context, ScrollingListener listener) {
        mListener = listener;
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling needs a drag past the touch slop first; a quick tap never flings.
                if (!mIsBeingDragged) {
                    return false;
                }
                // Starts at 0 to match the per-frame delta in the handler.
                mLastScrollPosition = 0;
                scrollerFling(mLastScrollPosition, (int) velocityX, (int) velocityY);
                setNextMessage();
                return true;
            }
        });
        // With long press on, a finger held still before release would end in a long press rather
        // than onFling.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Scrolls the content by distance pixels, animated over time ms (0: the default duration).
     */
    public void scroll(int distance, int time) {
        // Stops any running animation so its remaining steps do not add to the new distance.
        mScroller.forceFinished(true);
        mLastScrollPosition = 0;
        scrollerStartScroll(distance, time != 0 ? time : SCROLLING_DURATION);
        setNextMessage();
        startScrolling();
    }

    /**
     * Stops the running animation; the next step snaps and finishes.
     */
    public void stopScrolling() {
        mScroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition = mLastTouchedPosition = getMotionEventPosition(event);
                mIsBeingDragged = false;
                // A finger down stops a running scroll or fling and drops the pending frame.
                mScroller.forceFinished(true);
                clearMessages();
                mListener.onTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                final float position = getMotionEventPosition(event);
                // Movement within the touch slop is still a tap.
                if (!mIsBeingDragged && Math.abs(position - mDownPosition) > mTouchSlop) {
                    // The slop distance itself is not scrolled: movement counts from where the
                    // drag started.
                    mIsBeingDragged = true;
                    mLastTouchedPosition = position;
                    startScrolling();
                }
                if (mIsBeingDragged) {
                    // Only whole pixels are reported; the fraction stays in the gap to
                    // mLastTouchedPosition. Example: a 2.6 px move scrolls 2 and carries 0.6.
                    final int distance = (int) (position - mLastTouchedPosition);
                    if (distance != 0) {
                        mListener.onScroll(distance);
                        mLastTouchedPosition += distance;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onTouchUp();
                break;
        }

        // An up or cancel without a fling justifies at once; a fling justifies when its animation
        // ends.
        if (!mGestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private void setNextMessage() {
        clearMessages();
        mAnimationHandler.sendEmptyMessage(MESSAGE_SCROLL);
    }

    private void clearMessages() {
        mAnimationHandler.removeMessages(MESSAGE_SCROLL);
    }

    private void justify() {
        mListener.onJustify();
        // onJustify may have started a snapping scroll; then this runs again when it ends.
        if (mScroller.isFinished()) {
            // Finishes only when onJustify started no snapping scroll.
            finishScrolling();
        }
    }

    private void startScrolling() {
        // Reports the start once per movement, however many drags or scrolls join it.
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            mListener.onStarted();
        }
    }

    private void finishScrolling() {
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            mListener.onFinished();
        }
    }

    protected abstract int getCurrentScrollerPosition();

    protected abstract int getFinalScrollerPosition();

    protected abstract float getMotionEventPosition(MotionEvent event);

    protected abstract void scrollerStartScroll(int distance, int time);

    protected abstract void scrollerFling(int position, int velocityX, int velocityY);
}
