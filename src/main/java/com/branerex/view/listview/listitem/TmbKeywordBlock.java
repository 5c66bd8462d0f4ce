/*
 * Search box row that keeps its typed text in a per-item State, so the text survives row
 * recycling, and passes submitted queries to a listener taken from the bound Data. onFinishInflate
 * wires the box to mState and mOnQueryTextSubmitListener, which bindData later fills in.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.view.SearchBox;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.HomeItem;

public class TmbKeywordBlock extends RelativeLayout implements ItemView {

    private SearchBox mSearchBox;

    public TmbKeywordBlock(Context context) {
        this(context, null);
    }

    public TmbKeywordBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbKeywordBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchBox = (SearchBox) findViewById(R.id.home_keyword_searchBox);
        mSearchBox.setOnQueryTextChangeListener(new SearchBox.OnQueryTextChangeListener() {
            @Override
            public void onQueryTextChange(String text) {
                // mState is null before the first bind, so text typed before then is not stored.
                if (mState != null) {
                    mState.mText = text;
                }
            }
        });
        mSearchBox.setOnQueryTextSubmitListener(new SearchBox.OnQueryTextSubmitListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // A submit goes to the listener chosen at the last bind; with none, it is dropped.
                if (mOnQueryTextSubmitListener != null) {
                    mOnQueryTextSubmitListener.onQueryTextSubmit(text);
                }
                return false;
            }
        });

        if (isInEditMode()) {
            this.bindData(new Data(HomeItem.KEYWORD, null, null), null);
        }
    }

    private SearchBox.OnQueryTextSubmitListener mOnQueryTextSubmitListener;

    private State mState;

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        String key = (String) data.mObject;

        // The State is seeded from mObject only on an item's first bind; later binds restore what
        // the user typed, even if mObject differs.
        if (data.mState == null) {
            data.mState = new State();
            ((State) data.mState).mText = key;
        }
        mState = (State) data.mState;
        State state = (State) data.mState;

        mSearchBox.setQuery(state.mText);

        mOnQueryTextSubmitListener = null;
        // The last matching listener in mListeners wins; with none, submits are dropped.
        for (Object o : data.mListeners) {
            if (o instanceof SearchBox.OnQueryTextSubmitListener) {
                mOnQueryTextSubmitListener = (SearchBox.OnQueryTextSubmitListener) o;
            }
        }
    }

    /**
     * Holds the search text for one item across binds.
     */
    private static class State implements ItemView.State {
        CharSequence mText = "";
    }
}
