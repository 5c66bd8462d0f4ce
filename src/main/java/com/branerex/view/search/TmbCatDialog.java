/*
 * A dialog that shows categories in a grid. Picking one either closes the dialog in
 * advanced-search mode, or builds a search from it and passes it to TmbSearchFragment.onResult if
 * the search is valid, closing otherwise. setCategory keeps the grid's checked item in step with
 * mCat. When no category is set, it uses position 0, which is enabled only in advanced search.
 */
package com.branerex.view.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.branerex.app.R;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.search.TmbCatGridViewAdapter;

/**
 * カテゴリを選択するダイアログ
 */
public class TmbCatDialog extends TmbSearchDialog {
    private GridView mGridView;
    private TmbCatGridViewAdapter mAdapter;
    private TmbCat mCat;

    @Override
    protected TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.SEARCH_CAT;
    }

    /**
     * @param isDigest
     *            まとめ用のダイアログの場合trueを設定する
     */
    public TmbCatDialog(Context context, boolean isDigest) {
        super(context);
        // This assignment comes after the superclass constructor, so the adapter below is created
        // with the digest flag already set.
        mIsDigest = isDigest;

        setContentView(R.layout.tmb_dialog_search_cat);
        mGridView = (GridView) findViewById(R.id.search_cat_gridView);
        mAdapter = new TmbCatGridViewAdapter(context, mIsDigest);
        mGridView.setAdapter(mAdapter);

        mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbCat>() {
            @Override
            public void onItemClick(View view, int position, TmbCat cat) {
                mCat = cat;
                if (mSearchAdv) {
                    dismiss();
                } else {
                    TmbSearch tmbSearch = new TmbSearch();
                    tmbSearch.setCategory(mCat);
                    if (tmbSearch.isOkForSearch()) {
                        TmbSearchFragment.onResult(tmbSearch);
                    } else {
                        dismiss();
                    }
                }
            }
        });

        findViewById(R.id.search_dialog_dismissBottom).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // 現在の選択状態をグリッドに反映する
        if (!mIsDigest) {
            // mCat is still null here, so this checks position 0, if that position is enabled.
            setCategory(mCat);
        }
    }

    @Override
    public void setSearchAdv(boolean searchAdv) {
        super.setSearchAdv(searchAdv);
        // 詳細検索のときだけ先頭の項目を有効にする
        mAdapter.setEnabled(0, searchAdv);
        if (!searchAdv) {
            // Turning advanced search off also clears any check left on the first item.
            mGridView.setItemChecked(0, false);
        }
    }

    /**
     * 画面回転などでactivityが再生成されたときに呼ばれる
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The category is applied again so the grid's checked item matches it after the state is
        // restored.
        setCategory(getCategory());
    }

    public void setCategory(TmbCat tmbCat) {
        // Null maps to position 0. A check is changed only at enabled positions; for example, with
        // no category and the first item disabled, nothing is unchecked or checked there.
        int oldPosition = mCat != null ? mAdapter.indexOf(mCat) : 0;
        if (mAdapter.isEnabled(oldPosition)) {
            mGridView.setItemChecked(oldPosition, false);
        }
        int newPosition = tmbCat != null ? mAdapter.indexOf(tmbCat) : 0;
        if (mAdapter.isEnabled(newPosition)) {
            mGridView.setItemChecked(newPosition, true);
        }
        mCat = tmbCat;
    }

    public TmbCat getCategory() {
        return mCat;
    }
}
