/*
 * Full-screen search overlay that a caller adds to a ViewGroup with attach and removes with
 * detach. While attached it holds a text field with back and clear controls. Submitting from the
 * keyboard passes the text to the OnSearchListener and then detaches the overlay, and the back
 * control and a tap on the dimmed background detach it too. Attachment is tracked only through
 * getParent, so attach and detach must alternate or they throw.
 */
package com.branerex.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.foundation.R;

public class OverlaySearchView extends FrameLayout {

    private View mBackView;
    private EditText mEditText;
    private View mClearView;

    private OnSearchListener mOnSearchListener;

    public OverlaySearchView(Context context) {
        this(context, null);
    }

    public OverlaySearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlaySearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Clickable, so taps on the dim background reach performClick and close the overlay
        // instead of passing to views underneath.
        setClickable(true);
        setBackgroundResource(R.color.black_overlay);

        inflate(context, R.layout.view_overlaysearchview_elem, this);

        mBackView = findViewById(R.id.overlaysearchview_back);
        mEditText = (EditText) findViewById(R.id.overlaysearchview_editText);
        mClearView = findViewById(R.id.overlaysearchview_clear);

        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                detach();
            }
        });
        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the clear control's layout slot, so the field does not shift
                // when the first character is typed or the last one is deleted.
                if (s.length() == 0) {
                    mClearView.setVisibility(View.INVISIBLE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any editor action, whatever its actionId, submits and then closes. Returning true
        // consumes the action so the field does not handle it too. The listener is optional, but
        // detach always runs.
        mEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch(mEditText.getText().toString());
                }
                detach();
                return true;
            }
        });

        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so no cut/copy/paste bar appears for this field.
        mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * Null becomes empty text, and the cursor moves to the end, so for "cafe" it sits at index 4.
     * setText also fires the watcher, which updates the clear control.
     */
    public void setQueryText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        mEditText.setText(text);
        mEditText.setSelection(text.length());
    }

    /**
     * Checks attachment first because detach throws when there is no parent.
     */
    @Override
    public boolean performClick() {
        if (isAttached()) {
            detach();
        }
        return super.performClick();
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /**
     * Throws IllegalStateException if a parent already holds this view.
     */
    public void attach(ViewGroup parent) {
        if (isAttached()) {
            throw new IllegalStateException("already attached");
        }
        parent.addView(this);
        mEditText.requestFocus();
        // The keyboard request is posted to run on a later pass of the UI thread, after the view
        // is in the parent and the field has taken focus.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Hides the keyboard while the field is still in the window, because its window token is gone
     * after removal. Throws if the view is already removed.
     */
    public void detach() {
        if (!isAttached()) {
            throw new IllegalStateException("already detached");
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.mOnSearchListener = onSearchListener;
    }

    public static interface OnSearchListener {
        void onSearch(String query);
    }
}
