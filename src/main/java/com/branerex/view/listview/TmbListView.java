/*
 * A ListView that passes each scroll callback to one listener set through setOnScrollListener and
 * to any number added through addOnScrollListener. It also derives a running vertical scroll
 * offset and hands it to TmbOnScrollListeners. The offset comes from comparing the first visible
 * child's top and bottom with those seen on the previous onScroll. It therefore depends on the
 * mLast fields that onScroll updates and that SavedState carries across instance state. With
 * parallax enabled, an adapter that implements TmbOnScrollListener is registered as one of those
 * listeners when it is set.
 */
package com.branerex.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branerex.foundation.R;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.view.listener.TmbOnScrollListener;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TmbListView extends ListView implements AbsListView.OnScrollListener {

        /**
         * Listeners added through addOnScrollListener. Callbacks walk this list from the end, so
         * the newest is called first and a listener may remove itself during its callback.
         */
        private List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
        private List<TmbOnScrollListener> mTmbScrollListeners = new ArrayList<TmbOnScrollListener>();
	/**
	 * Read from the parallax attribute. Changing it only affects later setAdapter calls, not an
	 * adapter already set.
	 */
	private boolean mParallax;

	public TmbListView(Context context) {
		this(context, null);
	}

	public TmbListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TmbListView, defStyle, 0);
		mParallax = typedArray.getBoolean(R.styleable.TmbListView_parallax,
				mParallax);
		typedArray.recycle();

		// The view registers itself through super because this class's setOnScrollListener only
		// stores the listener in mScrollListener and would not attach anything to the list.
		super.setOnScrollListener(this);
	}

	public void setSelectionFromTop(int position, int y) {

		super.setSelectionFromTop(position, y);
	}

	public void setParallax(boolean parallax) {
		this.mParallax = parallax;
	}

	public boolean isParallax() {
		return mParallax;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The previous adapter is dropped from the listeners before the new one is added, so
		// swapping adapters leaves only the current one notified.
		if (this.mParallax) {
			ListAdapter orig = getAdapter();
			if (orig instanceof TmbOnScrollListener) {
				mTmbScrollListeners.remove(orig);
			}

			if (adapter instanceof TmbOnScrollListener) {
				mTmbScrollListeners.add((TmbOnScrollListener) adapter);
			}
		}
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
			mScrollListeners.get(i).onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
                // View scroll
                if (mScrollListener != null) {
                        mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
                        mScrollListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

		// Parallax
		int dY = 0;
		int childCount = view.getChildCount();
		View firstChild = null;
		if (childCount > 0) {
			firstChild = view.getChildAt(0);
		}
		if (visibleItemCount > 0 && firstChild != null) {
                        // With the same first item, dY is the change in its top: top 0 then -30
                        // gives 30. When the first item advances, the new first child is taken to
                        // start where the old one ended, so old bottom 10 and new top -20 gives
                        // 30. When it goes back, the new first child's bottom is compared with the
                        // old top, so old top 0 and new bottom 25 gives -25.
                        if (mLastFirstVisibleItem == firstVisibleItem) {
                                dY = mLastTop - firstChild.getTop();
                        } else if (mLastFirstVisibleItem < firstVisibleItem) {
                                dY = mLastBottom - firstChild.getTop();
                        } else  if (mLastFirstVisibleItem > firstVisibleItem) {
                                dY = mLastTop - firstChild.getBottom();
                        }

                        int totalY = mLastTotalY + dY;
                        for (int i = mTmbScrollListeners.size() - 1; i >= 0; i--) {
                                // Listeners get the running total plus top padding as the y
                                // offset, and 0 for x.
                                mTmbScrollListeners.get(i).onScrolled(this, 0, totalY + getPaddingTop(), 0, dY);
                        }

                        // These are stored only when a child is visible, so an empty list leaves
                        // the previous values in place for the next comparison.
                        mLastFirstVisibleItem = firstVisibleItem;
                        mLastTotalY = totalY;
                        mLastTop = firstChild.getTop();
                        mLastBottom = firstChild.getBottom();
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

                // When the listener returns true, the platform overScrollBy is not called at all;
                // otherwise the platform result decides.
                boolean r = false;
                if (mOverScrollByListener != null) {
                        r = mOverScrollByListener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                                        scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }

                return r || super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                                maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        private OnScrollListener mScrollListener;

        /**
         * Replaces the single primary listener, which is called before the addOnScrollListener
         * ones. Passing null removes it.
         */
        @Deprecated
        @Override
        public void setOnScrollListener(OnScrollListener l) {
                mScrollListener = l;
        }

        public void addOnScrollListener(OnScrollListener l) {
                mScrollListeners.add(l);
        }

        public void removeOnScrollListener(OnScrollListener l) {
                mScrollListeners.remove(l);
        }

        public void addTmbOnScrollListener(TmbOnScrollListener l) {
                mTmbScrollListeners.add(l);
        }

        public void removeTmbOnScrollListener(TmbOnScrollListener l) {
                mTmbScrollListeners.remove(l);
        }

        static public interface OverScrollByListener {

                public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
        }

        private OverScrollByListener mOverScrollByListener;

        public void setOverScrollByListener(OverScrollByListener listener) {
                mOverScrollByListener = listener;
        }

        /**
         * Inserts one item per ad at index pos + ad.pos and returns true if any was inserted; an
         * empty list or a negative pos inserts nothing. Ads are walked from last to first. When
         * they are ordered by ascending pos, each index then counts only original items. For
         * example, list size 5, pos 1 and ad positions 0 and 3 put the second ad at 4, then the
         * first at 1, which shifts the second ad to 5.
         */
        public static boolean addAdToItemViews(List<ItemView.Data> list, int pos, List<TmbAdUnit> ads, ItemView.Type adType, Collection<Object> source) {
                if (list.size() > 0 && pos >= 0) {
                        int size = ads.size();
                        boolean changed = false;
                        for (int i = size - 1; i >= 0; --i) {
                                TmbAdUnit adUnit = ads.get(i);
                                // An ad whose index would pass the end of the list is skipped. An
                                // index equal to the size appends.
                                if (adUnit.pos + pos <= list.size()) {
                                        ItemView.Data data = new ItemView.Data(adType, adUnit, source);
                                        list.add(adUnit.pos + pos, data);
                                        changed = true;
                                }
                        }
                        return changed;
                }

                return false;
        }

        /**
         * mLastTotalY is the running offset; the other mLast fields describe the first visible
         * child as seen on the previous onScroll.
         */
        private int mLastTotalY;
	private int mLastFirstVisibleItem;
	private int mLastTop;
        private int mLastBottom;
	private boolean mInited;

	static class SavedState extends BaseSavedState {

		int mLastTotalY;
                int mLastFirstVisibleItem;
                int mLastTop;
                int mLastBottom;
                boolean mInited;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Fields are read in the same order writeToParcel writes them. Changing one order
			// without the other corrupts the restored values.
			this.mLastTotalY = in.readInt();
			this.mLastFirstVisibleItem = in.readInt();
			this.mLastTop = in.readInt();
                        this.mLastBottom = in.readInt();
			this.mInited = in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.mLastTotalY);
			out.writeInt(this.mLastFirstVisibleItem);
			out.writeInt(this.mLastTop);
                        out.writeInt(this.mLastBottom);
			out.writeByte((byte) (this.mInited ? 1 : 0));
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		
		ss.mLastTotalY = this.mLastTotalY;
                ss.mLastFirstVisibleItem = this.mLastFirstVisibleItem;
                ss.mLastTop = this.mLastTop;
                ss.mLastBottom = this.mLastBottom;
		ss.mInited = this.mInited;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the
		// cast.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());
		this.mLastTotalY = ss.mLastTotalY;
                this.mLastFirstVisibleItem = ss.mLastFirstVisibleItem;
                this.mLastTop = ss.mLastTop;
                this.mLastBottom = ss.mLastBottom;
		this.mInited = ss.mInited;
	}
}
