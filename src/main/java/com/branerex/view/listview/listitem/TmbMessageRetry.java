/*
 * A retry footer for failed message loads, sized and laid out like the "more" footer. A tap on the
 * retry control calls Listener.onRetry and switches to a loading indicator. The loading flag is
 * kept in a State attached to the item's Data, so a reused view shows the same state for that
 * item. showRetry switches back; within this class, only bindData calls it.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.util.AppUtils;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.MessageItem;

public class TmbMessageRetry extends FrameLayout implements ItemView, View.OnClickListener {

    public interface Listener {

        void onRetry();

    }

    /**
     * The height is the screen width in dp divided by 8. For example, 360 dp gives 45 dp before
     * conversion to px.
     */
    private static final float WIDTH_HEIGHT_RATIO = 8.0f;

    private View mRetry;
    private View mLoading;
    private State mState;
    private Listener mListener;

    public TmbMessageRetry(Context context) {
        this(context, null);
    }

    public TmbMessageRetry(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbMessageRetry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View retry = findViewById(R.id.message_retry_layout);
        mLoading = findViewById(R.id.message_retry_loading);
        mRetry = findViewById(R.id.message_retry_retry);

        float ratio = WIDTH_HEIGHT_RATIO;
        int width = AppUtils.getScreenWidthInDp(getContext());
        int height = (int) ((float) width / ratio);
        height = AppUtils.dpToPx(height);
        retry.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

        setOnClickListener(this);

        if (isInEditMode()) {
            // The editor preview binds with no object, since this row shows no item data.
            Data data = new Data(MessageItem.RETRY, null, null);
            bindData(data, null);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap counts only while the retry control is visible. showLoading hides it, which blocks
        // repeated retries until showRetry runs.
        if (mRetry.getVisibility() == VISIBLE) {
            if (mListener != null) {
                mListener.onRetry();
            }
            showLoading();
        }
    }

    /**
     * Also records the flag in the bound State, so rebinding keeps showing the spinner.
     */
    public void showLoading() {
        mRetry.setVisibility(INVISIBLE);
        mLoading.setVisibility(VISIBLE);

        if (mState != null) {
            mState.mLoading = true;
        }
    }

    public void showRetry() {
        mLoading.setVisibility(INVISIBLE);
        mRetry.setVisibility(VISIBLE);

        if (mState != null) {
            mState.mLoading = false;
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // The State is created once per item on the first bind and reused after that.
        if (data.mState == null) {
            data.mState = new State();
        }
        mState = (State) data.mState;

        if (mState.mLoading) {
            showLoading();
        } else {
            showRetry();
        }

        // The listener is reset before the scan so a reused view cannot call an old item's
        // listener. The last matching entry wins.
        mListener = null;
        for (Object listener1 : data.mListeners) {
            if (listener1 instanceof Listener) {
                mListener = (Listener) listener1;
            }
        }
    }

    private static class State implements ItemView.State {

        boolean mLoading;

    }

}
