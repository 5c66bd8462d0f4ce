/*
 * A free-word search dialog made of a search box and a grid of suggested keywords. Tapping a
 * suggestion fills the box and submits it, so typed and tapped keywords both pass through the same
 * submit listener. A non-empty query either closes the dialog in advanced-search mode, or builds a
 * search and passes it to TmbSearchFragment.onResult if valid, closing otherwise. The box takes
 * focus and shows the keyboard when the dialog is built.
 */
package com.branerex.view.search;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.branerex.app.R;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.view.SearchBox;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.search.TmbKeywordGridViewAdapter;

/**
 * フリーワード検索ダイアログ
 */
public class TmbKeywordDialog extends TmbSearchDialog {
    private TmbKeywordGridViewAdapter mAdapter;
    private SearchBox mSearchBox;

    public TmbKeywordDialog(Context context) {
        super(context);
        setContentView(R.layout.tmb_dialog_search_keyword);

        GridView gridView = (GridView) findViewById(R.id.search_keyword_gridView);
        mAdapter = new TmbKeywordGridViewAdapter(context);
        gridView.setAdapter(mAdapter);
        mSearchBox = (SearchBox) findViewById(R.id.search_keyword_searchBox);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the grid takes focus off the box. Returning false lets the grid still
                // handle the touch and its item clicks.
                mSearchBox.clearFocus();
                return false;
            }
        });

        mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String str) {
                mSearchBox.setQuery(str);
                mSearchBox.submit();
            }
        });

        mSearchBox.requestFocus();
        // Showing the keyboard is posted to the box's message queue, so it runs later rather than
        // during construction.
        mSearchBox.post(new Runnable() {
            @Override
            public void run() {
                mSearchBox.setImeVisibility(true);
            }
        });

        mSearchBox.setOnQueryTextSubmitListener(new SearchBox.OnQueryTextSubmitListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query does nothing and the dialog stays open.
                if (query.length() > 0) {
                    if (mSearchAdv) {
                        dismiss();
                    } else {
                        TmbSearch tmbSearch = new TmbSearch();
                        tmbSearch.setKeyword(query);
                        if (tmbSearch.isOkForSearch()) {
                            TmbSearchFragment.onResult(tmbSearch);
                        } else {
                            dismiss();
                        }
                    }
                }
                // Returning false reports the submit as not handled by this listener.
                return false;
            }
        });

        findViewById(R.id.search_dialog_dismissBottom).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    @Override
    protected TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.SEARCH_KEYWORD;
    }

    /**
     * 画面回転などでactivityが再生成されたときに呼ばれる
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current query is written back into the box after the superclass restore.
        setKeyword(getKeyword());
    }

    public void setKeyword(String keyword) {
        mSearchBox.setQuery(keyword);
    }

    public String getKeyword() {
        // The box's query is turned into a String.
        return mSearchBox.getQuery().toString();
    }
}
