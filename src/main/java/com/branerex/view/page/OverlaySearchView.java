/*
 * Provides a search box shown over its parent, with the black_overlay colour as background. A
 * caller adds it with attach, which focuses the text field and opens the soft keyboard, and
 * removes it with detach, which hides the keyboard. The two calls must alternate, because each
 * throws IllegalStateException when the view is already in that state. Tapping the back view,
 * tapping the overlay outside the field, or pressing the keyboard's search action all end in
 * detach. Only the search action also reports the typed query to the OnSearchListener.
 */
package com.branerex.view.page;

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
import android.view.inputmethod.EditorInfo;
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

        // Clickable so that taps on the background are consumed here instead of reaching views
        // beneath, and so that they go through performClick, which closes the overlay.
        setClickable(true);
        setBackgroundResource(R.color.black_overlay);

        inflate(context, R.layout.overlay_search_view, this);

        mBackView = findViewById(R.id.back_view);
        mEditText = (EditText) findViewById(R.id.edittext);
        mClearView = findViewById(R.id.clear_view);

        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detach();
            }
        });

        mClearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    // INVISIBLE rather than GONE keeps the button's space, so the field does not
                    // shift when text appears or is cleared.
                    mClearView.setVisibility(View.INVISIBLE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    if (mOnSearchListener != null) {
                        // The listener gets the text before detach runs; with no listener set, the
                        // search action still closes the overlay.
                        mOnSearchListener.onSearch(mEditText.getText().toString());
                    }
                    detach();
                    handled = true;
                    break;
                }
                // Other editor actions return false, leaving them to the default handling.
                return handled;
            }
        });

        mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the selection action mode from starting, so no
                // cut/copy/paste bar appears for the field.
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

    public void setQueryText(CharSequence querytext) {
        // A null query becomes empty text, and the cursor is then placed after the last character,
        // e.g. at position 5 for "hello".
        if (querytext == null) {
            querytext = "";
        }
        mEditText.setText(querytext);
        mEditText.setSelection(querytext.length());
    }

    @Override
    public boolean performClick() {
        // Detaches only when attached, since detach throws otherwise; super still runs so that
        // click listeners and accessibility events fire.
        if (isAttached()) {
            detach();
        }
        return super.performClick();
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    public void attach(ViewGroup viewGroup) {
        if (isAttached()) {
            throw new IllegalStateException("already attached");
        }
        // Having a parent is what isAttached checks, so a later detach is only allowed once this
        // has run.
        viewGroup.addView(this);
        mEditText.requestFocus();
        // Showing the keyboard is posted so that it runs after the view has been added and
        // focused, rather than during this call.
        mEditText.post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void detach() {
        if (!isAttached()) {
            throw new IllegalStateException("already detached");
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so this has to happen before the view is removed from its
        // parent.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

        // The guard limits removal to parents that are ViewGroups, while isAttached accepts any
        // non-null parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    public interface OnSearchListener {
        public void onSearch(String query);
    }
}
