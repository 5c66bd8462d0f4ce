/*
 * A "load more comments" footer. It shows how many comments the next load will bring, based on a
 * TmbMessageResultPage. A tap calls Listener.onMore and swaps the text for a loading indicator.
 * The loading flag lives in a State object attached to the item's Data, so a reused view restores
 * the right look for its item. showMore brings the text back; nothing in this class calls it
 * except bindData.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.result.TmbMessageResultPage;
import com.branerex.util.AppUtils;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.MessageItem;

public class TmbMessageMore extends FrameLayout implements ItemView, View.OnClickListener {

    public interface Listener {

        void onMore(TmbMessageMore view);

    }

    /**
     * Row height is the screen width in dp divided by this ratio. For example, 360 dp gives 45 dp,
     * which is then converted to px.
     */
    private static final float WIDTH_HEIGHT_RATIO = 8.0f;

    private TextView mMore;
    private View mLoading;
    private Listener mListener;
    private State mState;

    public TmbMessageMore(Context context) {
        this(context, null);
    }

    public TmbMessageMore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbMessageMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View more = findViewById(R.id.message_more_layout);
        mMore = (TextView) findViewById(R.id.message_more_text);
        mLoading = findViewById(R.id.message_more_loading);

        float ratio = WIDTH_HEIGHT_RATIO;
        int width = AppUtils.getScreenWidthInDp(getContext());
        // The cast truncates: a width of 411 dp gives 51 dp, not 51.375.
        int height = (int) ((float) width / ratio);
        height = AppUtils.dpToPx(height);
        more.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

        setOnClickListener(this);

        if (isInEditMode()) {
            TmbMessageResultPage resultPage = TmbMessageResultPage.resultPageForTesting();
            Data data = new Data(MessageItem.MESSAGE, resultPage, null);
            bindData(data, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Avoid double click
        if (mMore.getVisibility() == VISIBLE) {
            if (mListener != null) {
                mListener.onMore(this);
            }
            showLoading();
        }
    }

    /**
     * Writes the flag into the bound State as well, so the spinner comes back if the view is
     * rebound.
     */
    public void showLoading() {
        mMore.setVisibility(INVISIBLE);
        mLoading.setVisibility(VISIBLE);

        if (mState != null) {
            mState.mLoading = true;
        }
    }

    public void showMore() {
        mLoading.setVisibility(INVISIBLE);
        mMore.setVisibility(VISIBLE);

        if (mState != null) {
            mState.mLoading = false;
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        TmbMessageResultPage page = (TmbMessageResultPage) data.mObject;
        Context context = getContext();

        // Get the number of remaining comments
        String prev = context.getString(R.string.p_comment_prev);
        int count;
        // Worked example with 47 total and 10 per page, mPageLast 5. When mPageNumber is below 4,
        // count is a full page of 10. When mPageNumber is 4, count is 47 - 4*10 = 7. When
        // mPageNumber is 5 or more, count is 0.
        if (page.mPageNumber < page.mPageLast - 1) {
            count = page.mCountPerPage;
        } else if (page.mPageNumber == page.mPageLast - 1) {
            // This is the last page
            count = page.mCountTotal - page.mPageNumber * page.mCountPerPage;
        } else {
            // Sanity check
            count = 0;
        }

        String s = "";
        // The plural suffix is added only when count is above 1, so a count of 0 or 1 uses an
        // empty suffix.
        if (count > 1) {
            s = context.getString(R.string.p_s);
        }
        // prev is a format string that takes the count text first and the suffix second.
        String more = String.format(prev, Integer.toString(count), s);

        // Each item gets one State the first time it is bound. Later binds reuse it, even in a
        // different view.
        if (data.mState == null) {
            data.mState = new State();
        }
        mState = (State) data.mState;

        mMore.setText(more);
        if (mState.mLoading) {
            showLoading();
        } else {
            showMore();
        }

        // Cleared first, so a reused footer never calls the previous item's listener. The last
        // matching entry wins.
        mListener = null;
        for (Object listener1 : data.mListeners) {
            if (listener1 instanceof Listener) {
                mListener = (Listener) listener1;
            }
        }
    }

    /**
     * Stored on Data rather than the view, so the loading flag follows the item through view
     * reuse.
     */
    private static class State implements ItemView.State {

        boolean mLoading;

    }

}
