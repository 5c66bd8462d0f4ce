/*
 * Loading row that inflates its own layout and asks a Listener from the bound Data to start
 * loading. The State flag mLoading makes that request happen once per Data item, so rebinding the
 * same item does not start another load.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.foundation.R;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbLoadingItem extends FrameLayout implements ItemView {

    private Listener mListener;

    private State mState;

    /**
     * Reads mListener when it runs, so if the row is rebound before then, the listener of the
     * newer bind gets the call.
     */
    private Runnable mNotifyOnLoading = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onLoading();
            }
        }
    };

    public TmbLoadingItem(Context context) {
        this(context, null);
    }

    public TmbLoadingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbLoadingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tmb_loading_item_elem, this);
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        if (data.mState == null) {
            data.mState = new State();
        }
        mState = (State) data.mState;
        mListener = null;
        for (Object o : data.mListeners) {
            if (o instanceof Listener) {
                mListener = (Listener) o;
                // The first bind with a Listener sets mLoading; the notification is posted, so it
                // runs after bindData returns.
                if (mState != null && !mState.mLoading) {
                    mState.mLoading = true;
                    post(mNotifyOnLoading);
                }
            }
        }
    }

    private static class State implements ItemView.State {
        boolean mLoading;
    }

    public interface Listener {
        void onLoading();
    }
}
