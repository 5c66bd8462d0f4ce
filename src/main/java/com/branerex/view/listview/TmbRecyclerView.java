/*
 * A RecyclerView that always uses a LinearLayoutManager and reports scroll progress to
 * TmbOnScrollListeners as running totals. onScrolled adds each dx and dy to mTotalScrolledX and
 * mTotalScrolledY. It then passes both the totals and the deltas to every listener, newest first.
 * The totals are also saved and restored with instance state. With parallax enabled, an adapter
 * that implements TmbOnScrollListener is registered as a listener when it is set, replacing the
 * previous adapter's registration.
 */
package com.branerex.view.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branerex.app.R;
import com.branerex.view.listener.TmbOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TmbRecyclerView extends RecyclerView {

        private List<TmbOnScrollListener> mScrollListeners = new ArrayList<TmbOnScrollListener>();
        private boolean mParallax;

        public TmbRecyclerView(Context context) {
                this(context, null);
        }

        public TmbRecyclerView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
        }

        public TmbRecyclerView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);

                // Any layout manager chosen earlier is replaced by a LinearLayoutManager, which is
                // vertical by default.
                setLayoutManager(new LinearLayoutManager(context));
                setHasFixedSize(false);

                TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                R.styleable.TmbRecyclerView, defStyle, 0);
                // Parallax is read from index 0 of the TmbRecyclerView styleable and keeps its
                // default false when the attribute is absent.
                mParallax = typedArray.getBoolean(0,
                                mParallax);
                typedArray.recycle();
        }

        @Override
        public void setAdapter(Adapter adapter) {
                if (this.mParallax) {
                        Adapter orig = getAdapter();
                        if (orig instanceof TmbOnScrollListener) {
                                mScrollListeners.remove(orig);
                        }

                        if (adapter instanceof TmbOnScrollListener) {
                                mScrollListeners.add((TmbOnScrollListener) adapter);
                        }
                }
                super.setAdapter(adapter);
        }

        /**
         * Sums of every delta seen since construction or restore. They are not reset when the
         * adapter changes.
         */
        private int mTotalScrolledX;
        private int mTotalScrolledY;

        @Override
        public void onScrolled(int dx, int dy) {
                super.onScrolled(dx, dy);
                mTotalScrolledX += dx;
                mTotalScrolledY += dy;

                // The list is walked from the end, so the listener added last is notified first.
                // After scrolls of (0, 10) then (0, 15), listeners get totals (0, 25) with deltas
                // (0, 15).
                for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
                        mScrollListeners.get(i).onScrolled(this, mTotalScrolledX, mTotalScrolledY, dx, dy);
                }
        }

        public void addTmbOnScrollListener(TmbOnScrollListener l) {
                mScrollListeners.add(l);
        }

        static class SavedState extends BaseSavedState {

                int mTotalScrolledX;
                int mTotalScrolledY;

                SavedState(Parcelable superState) {
                        super(superState);
                }

                private SavedState(Parcel in) {
                        super(in);
                        this.mTotalScrolledX = in.readInt();
                        this.mTotalScrolledY = in.readInt();
                }

                @Override
                public void writeToParcel(Parcel out, int flags) {
                        super.writeToParcel(out, flags);
                        // The write order must match the read order in the Parcel constructor.
                        out.writeInt(this.mTotalScrolledX);
                        out.writeInt(this.mTotalScrolledY);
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

                ss.mTotalScrolledX = this.mTotalScrolledX;
                ss.mTotalScrolledY = this.mTotalScrolledY;
                return ss;
        }

        @Override
        public void onRestoreInstanceState(Parcelable state) {
                // Expects the state from onSaveInstanceState; any other Parcelable fails the cast.
                SavedState ss = (SavedState) state;

                super.onRestoreInstanceState(ss.getSuperState());
                this.mTotalScrolledX = ss.mTotalScrolledX;
                this.mTotalScrolledY = ss.mTotalScrolledY;
        }

}
