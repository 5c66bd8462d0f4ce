// Stand-in for com.imbryk.viewPager.LoopViewPager (imbryk's LoopingViewPager, not served by any registry here):
// an androidx ViewPager whose pages go round.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The adapter given to setAdapter is wrapped with one extra page at each end: a copy of the last
 * page before the first and a copy of the first after the last. When a swipe comes to rest on
 * one of the copies, the pager jumps without animation to the real page, so swiping never ends.
 * getAdapter, getCurrentItem, setCurrentItem and the listener set with setOnPageChangeListener all
 * use the real adapter's positions.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper mAdapter;
    private ViewPager.OnPageChangeListener mOuterPageChangeListener;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // ViewPager's own list, not the overridable method: subclasses keep their own listeners.
        super.addOnPageChangeListener(mLoopListener);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        mAdapter = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(mAdapter);
        setCurrentItem(0, false);
    }

    /** The adapter given to setAdapter (not the wrapper). */
    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return mAdapter == null ? null : mAdapter.getRealAdapter();
    }

    @Override
    public int getCurrentItem() {
        return mAdapter == null ? 0 : mAdapter.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no adapter set, the item goes to ViewPager unchanged here; imbryk's class maps it
        // through its adapter without a null check, so the same call fails there.
        int inner = mAdapter == null ? item : mAdapter.toInnerPosition(item);
        super.setCurrentItem(inner, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    /** One listener that hears page events in the real adapter's positions. */
    @Override
    public void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    private final ViewPager.OnPageChangeListener mLoopListener = new ViewPager.OnPageChangeListener() {
        private float mPreviousOffset = -1;
        private int mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            if (mAdapter == null) {
                return;
            }
            int realPosition = mAdapter.toRealPosition(position);
            if (mPreviousPosition != realPosition) {
                mPreviousPosition = realPosition;
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = position;
            if (mAdapter != null) {
                realPosition = mAdapter.toRealPosition(position);
                // Resting on a copy at either end: jump to the real page.
                if (positionOffset == 0 && mPreviousOffset == 0
                        && (position == 0 || position == mAdapter.getCount() - 1)) {
                    LoopViewPager.super.setCurrentItem(mAdapter.toInnerPosition(realPosition), false);
                }
            }
            mPreviousOffset = positionOffset;
            if (mOuterPageChangeListener != null) {
                if (mAdapter != null && realPosition != mAdapter.getRealCount() - 1) {
                    mOuterPageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else if (positionOffset > .5) {
                    mOuterPageChangeListener.onPageScrolled(0, 0, 0);
                } else {
                    mOuterPageChangeListener.onPageScrolled(realPosition, 0, 0);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mAdapter != null && state == ViewPager.SCROLL_STATE_IDLE) {
                int position = LoopViewPager.super.getCurrentItem();
                if (position == 0 || position == mAdapter.getCount() - 1) {
                    LoopViewPager.super.setCurrentItem(mAdapter.toInnerPosition(mAdapter.toRealPosition(position)), false);
                }
            }
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** The real adapter with a copy page at each end. */
    static final class LoopPagerAdapterWrapper extends PagerAdapter {
        private final PagerAdapter mRealAdapter;

        LoopPagerAdapterWrapper(@NonNull PagerAdapter realAdapter) {
            mRealAdapter = realAdapter;
            mRealAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        PagerAdapter getRealAdapter() {
            return mRealAdapter;
        }

        int getRealCount() {
            return mRealAdapter.getCount();
        }

        /** Inner position 0 shows the last real page, getCount()-1 the first. */
        int toRealPosition(int position) {
            int realCount = getRealCount();
            if (realCount == 0) {
                return 0;
            }
            int realPosition = (position - 1) % realCount;
            if (realPosition < 0) {
                realPosition += realCount;
            }
            return realPosition;
        }

        int toInnerPosition(int realPosition) {
            return realPosition + 1;
        }

        @Override
        public int getCount() {
            int realCount = getRealCount();
            // An empty real adapter gives 0 pages here, while imbryk's wrapper always reports the
            // real count plus 2.
            return realCount == 0 ? 0 : realCount + 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every position is turned into the real one before the call, while imbryk's wrapper
            // passes the wrapped position unchanged to fragment pager adapters and can cache the
            // two copy pages, which this stub never does.
            return mRealAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mRealAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = mRealAdapter.getItemPosition(object);
            return position < 0 ? position : toInnerPosition(position);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mRealAdapter.setPrimaryItem(container, toRealPosition(position), object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mRealAdapter.getPageTitle(toRealPosition(position));
        }

        @Override
        public float getPageWidth(int position) {
            return mRealAdapter.getPageWidth(toRealPosition(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return mRealAdapter.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            mRealAdapter.restoreState(state, loader);
        }
    }
}
