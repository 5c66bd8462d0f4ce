// Stand-in for cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager (Trinea's android-auto-scroll-view-pager,
// not served by any registry here): an androidx ViewPager that turns its pages by itself.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * After startAutoScroll() the pager moves one page on every interval (default 1500 ms), from the
 * last page back to the first, until stopAutoScroll(). With stopScrollWhenTouch (the default) a
 * touch stops it and lifting the finger starts it again. setAutoScrollDurationFactor slows the
 * page slide of automatic moves by that factor.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEFAULT_INTERVAL;
    private boolean mStopScrollWhenTouch = true;
    private boolean mIsAutoScroll;
    private boolean mIsStopByTouch;
    private double mAutoScrollFactor = 1.0;
    private FactorScroller mScroller;

    private final Runnable mScrollOnce = new Runnable() {
        @Override
        public void run() {
            if (!mIsAutoScroll) {
                return;
            }
            if (mScroller != null) {
                mScroller.mFactor = mAutoScrollFactor;
            }
            scrollOnce();
            if (mScroller != null) {
                mScroller.mFactor = 1.0;
            }
            scheduleNext(mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setUpScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpScroller();
    }

    /** Starts turning pages every interval. */
    public void startAutoScroll() {
        mIsAutoScroll = true;
        scheduleNext(mInterval);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollOnce);
    }

    /** Time between automatic page turns, in ms. */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /** How many times slower than a normal slide an automatic page turn is. */
    public void setAutoScrollDurationFactor(double factor) {
        mAutoScrollFactor = factor;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** True while auto scroll is paused by a touch that has not been lifted yet. */
    public boolean isStopByTouch() {
        return mIsStopByTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
                mIsStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsStopByTouch) {
                mIsStopByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollOnce);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAutoScroll) {
            scheduleNext(mInterval);
        }
    }

    private void scheduleNext(long delay) {
        mHandler.removeCallbacks(mScrollOnce);
        mHandler.postDelayed(mScrollOnce, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, true);
        } else {
            setCurrentItem(next, true);
        }
    }

    /** Puts a Scroller that can slow down automatic slides into ViewPager (its field is private). */
    private void setUpScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            mScroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
            field.set(this, mScroller);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Without it automatic slides just run at the normal speed.
            mScroller = null;
        }
    }

    private static final class FactorScroller extends Scroller {
        double mFactor = 1.0;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
