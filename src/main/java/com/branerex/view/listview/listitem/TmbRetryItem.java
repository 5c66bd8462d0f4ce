/*
 * A list row that switches between a loading indicator and a retry control. Which one is shown is
 * kept in a State object stored on the row's Data, so a recycled view restores the right face when
 * it is bound again. Tapping retry notifies a Listener picked from the data's listeners, then
 * switches the row to loading.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branerex.foundation.R;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbRetryItem extends FrameLayout implements ItemView, View.OnClickListener {

    private View mLoading;
    private View mRetry;

    private State mState;
    private Listener mListener;

    public TmbRetryItem(Context context) {
        this(context, null);
    }

    public TmbRetryItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbRetryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this FrameLayout inside the constructor, so the child lookups
        // below work without waiting for onFinishInflate.
        inflate(context, R.layout.tmb_listitem_retry_elem, this);

        mLoading = findViewById(R.id.loadingRetry_loading);
        mRetry = findViewById(R.id.loadingRetry_retry);

        mRetry.setOnClickListener(this);
    }

    /**
     * Only the retry child is routed here. The listener is told first, then the row flips to
     * loading, which also records mLoading = true in the bound State.
     */
    public void onClick(View v) {
        if (v == mRetry) {
            if (mListener != null) {
                mListener.onRetry();
            }
            showLoading();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so the row keeps its size. The State write is skipped before
     * the first bindData, while mState is still null.
     */
    public void showLoading() {
        mRetry.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.VISIBLE);
        if (mState != null) {
            mState.mLoading = true;
        }
    }

    public void showRetry() {
        mLoading.setVisibility(View.INVISIBLE);
        mRetry.setVisibility(View.VISIBLE);
        if (mState != null) {
            mState.mLoading = false;
        }
    }

    /**
     * The State lives on data rather than on this view, so a recycled view takes its loading flag
     * from the new row. A Data bound for the first time starts in retry, because mLoading defaults
     * to false.
     */
    public void bindData(ItemView.Data data, OnItemViewClickListener listener) {
        if (data.mState == null) {
            data.mState = new State();
        }
        mState = (State) data.mState;
        if (mState.mLoading) {
            showLoading();
        } else {
            showRetry();
        }
        // Cleared first so a listener from a previously bound row is not kept. If several
        // listeners implement Listener, the last one in the list wins.
        mListener = null;
        for (Object obj : data.mListeners) {
            if (obj instanceof Listener) {
                mListener = (Listener) obj;
            }
        }
    }

    public interface Listener {
        void onRetry();
    }

    private static class State implements ItemView.State {
        boolean mLoading;
    }
}
