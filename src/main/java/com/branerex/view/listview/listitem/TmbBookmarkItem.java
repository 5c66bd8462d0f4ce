/*
 * A bookmark row that shows the bookmark text and a type label and turns taps into Listener
 * callbacks. A tap on the row asks for a search, and the remove, up and down controls, shown only
 * in edit mode, ask to delete or reorder the bookmark. Child views are looked up in
 * onFinishInflate, so the row must be created from an XML layout. bindBookmark then supplies the
 * bookmark that each callback passes back.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBookmark;
import com.branerex.view.home.DigestItemView;

public class TmbBookmarkItem extends LinearLayout
        implements View.OnClickListener {
    private TextView mTextView;
    private View mRemoveView;
    private View mUpView;
    private View mDownView;
    private DigestItemView bookmarkTypeView;

    private TmbBookmark mBookmark;

    /**
     * Each callback receives the bound bookmark, and the host decides what searching, removing or
     * moving means.
     */
    public static interface Listener {
        void onSearch(TmbBookmark bookmark);
        void onRemove(TmbBookmark bookmark);
        void onUp(TmbBookmark bookmark);
        void onDown(TmbBookmark bookmark);
    }
    private Listener mListener;

    public TmbBookmarkItem(Context context) {
        this(context, null);
    }

    public TmbBookmarkItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBookmarkItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.bookmark_text);
        mRemoveView = findViewById(R.id.bookmark_remove);
        mUpView = findViewById(R.id.bookmark_up);
        mDownView = findViewById(R.id.bookmark_down);
        bookmarkTypeView = (DigestItemView) findViewById(R.id.bookmark_item_type_text);

        // The row and its three controls share one handler, which tells them apart by view
        // identity.
        setOnClickListener(this);
        mRemoveView.setOnClickListener(this);
        mUpView.setOnClickListener(this);
        mDownView.setOnClickListener(this);
        if (isInEditMode()) {
            mTextView.setText("Branerex Fav Search Title");
        }
    }

    public void bindBookmark(TmbBookmark bookmark) {
        mBookmark = bookmark;
        mTextView.setText(bookmark.txt);
        bookmarkTypeView.getTextView().setText(mBookmark.permDisplayText);
    }

    /**
     * Edit mode only changes the controls' visibility, and GONE makes them take no layout space.
     */
    public void setEditMode(boolean editMode) {
        mRemoveView.setVisibility(editMode ? VISIBLE : GONE);
        mUpView.setVisibility(editMode ? VISIBLE : GONE);
        mDownView.setVisibility(editMode ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps before any bookmark is bound are ignored. After a bookmark is bound, a listener
        // must already be set, because it is called without a null check.
        if (mBookmark == null) {
            return;
        }
        if (v == this) {
            mListener.onSearch(mBookmark);
        } else if (v == mRemoveView) {
            mListener.onRemove(mBookmark);
        } else if (v == mUpView) {
            mListener.onUp(mBookmark);
        } else if (v == mDownView) {
            mListener.onDown(mBookmark);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
