/*
 * Search field in a card, with a tintable search icon, a clear button and an EditText, styled from
 * the SearchBox XML attributes. Text edits reach OnQueryTextChangeListener only when the text
 * really changes. Keyboard submit actions go through onSubmitQuery to OnQueryTextSubmitListener,
 * which can claim the query or let the keyboard be hidden. The clear button is shown and clickable
 * only while there is text, and two presses first empty the field and then drop focus.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.branerex.foundation.R;

public class SearchBox extends CardView {

    private TintableImageView mSearchIcon;
    private TintableImageView mCloseButton;
    private EditText mSearchSrcTextView;

    private OnQueryTextChangeListener mOnQueryTextChangeListener;
    private OnQueryTextSubmitListener mOnQueryTextSubmitListener;

    private CharSequence mOldQueryText;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.SearchBox);

        ColorStateList textColor =
                a.getColorStateList(R.styleable.SearchBox_android_textColor);
        ColorStateList textColorHint =
                a.getColorStateList(R.styleable.SearchBox_android_textColorHint);
        ColorStateList iconColor =
                a.getColorStateList(R.styleable.SearchBox_iconColor);
        String hint =
                a.getString(R.styleable.SearchBox_android_hint);

        // Recycled before inflating, since only the four values read above are needed.
        a.recycle();

        inflate(context, R.layout.tmb_searchbox_elem, this);

        mSearchIcon = (TintableImageView) findViewById(R.id.searchBox_search);
        mCloseButton = (TintableImageView) findViewById(R.id.searchBox_clear);
        mSearchSrcTextView = (EditText) findViewById(R.id.searchBox_editText);

        // Each attribute comes back null when it is absent in XML, so these checks keep the
        // layout's own colors and hint.
        if (iconColor != null) {
            mSearchIcon.setTintColor(iconColor);
            mCloseButton.setTintColor(iconColor);
        }
        if (textColor != null) {
            mSearchSrcTextView.setTextColor(textColor);
        }
        if (textColorHint != null) {
            mSearchSrcTextView.setHintTextColor(textColorHint);
        }
        if (hint != null) {
            mSearchSrcTextView.setHint(hint);
        }

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBox.this.onCloseClicked();
            }
        });

        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last text is kept in mOldQueryText, so a setText with the same content, e.g.
                // setQuery("abc") while "abc" is shown, fires no change callback. It is updated
                // even without a listener, so a listener set later compares against the current
                // text.
                if (mOnQueryTextChangeListener != null &&
                        !TextUtils.equals(s, mOldQueryText)) {
                    mOnQueryTextChangeListener.onQueryTextChange(s.toString());
                }
                mOldQueryText = s.toString();
                updateCloseButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits for the search action, for actions with no key event (as when the soft
                // keyboard sends the action), and for the ACTION_DOWN of a hardware key. The
                // matching ACTION_UP returns false, so one Enter press submits once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event == null ||
                        event.getAction() != KeyEvent.ACTION_UP) {
                    onSubmitQuery();
                    return true;
                }
                return false;
            }
        });

        // Refreshes the clear button whenever focus moves in or out of the field.
        mSearchSrcTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateCloseButton();
            }
        });

        // Returning false from onCreateActionMode stops the text-selection action mode, so no
        // cut/copy/paste bar appears.
        mSearchSrcTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

    public EditText getEditText() {
        return mSearchSrcTextView;
    }

    public View getCloseButton() {
        return mCloseButton;
    }

    public void setQuery(CharSequence text) {
        if (text == null) {
            text = "";
        }
        mSearchSrcTextView.setText(text);
        mSearchSrcTextView.setSelection(text.length());
    }

    /**
     * Returns the field's live Editable, so edits to it change the shown text and fire the
     * watcher.
     */
    public Editable getQuery() {
        return mSearchSrcTextView.getText();
    }

    /**
     * A press on a non-empty field empties it and keeps focus; a press on an empty field hides the
     * keyboard and drops focus.
     */
    public void onCloseClicked() {
        if (TextUtils.isEmpty(mSearchSrcTextView.getText())) {
            this.clearFocus();
        } else {
            mSearchSrcTextView.setText("");
            mSearchSrcTextView.requestFocus();
        }
    }


    /**
     * The keyboard is hidden first, using this view's window token, and then focus is cleared on
     * the card and on the field.
     */
    @Override
    public void clearFocus() {
        setImeVisibility(false);
        super.clearFocus();
        mSearchSrcTextView.clearFocus();
    }

    public void submit() {
        onSubmitQuery();
    }

    /**
     * Blank input, such as "   " with a trimmed length of 0, submits nothing. A listener returning
     * true leaves the keyboard as it is; with no listener or a false result, the keyboard is
     * hidden.
     */
    private void onSubmitQuery() {
        CharSequence query = mSearchSrcTextView.getText();
        if (query == null || TextUtils.getTrimmedLength(query) <= 0) {
            // nothing to submit
        } else if (mOnQueryTextSubmitListener != null
                && mOnQueryTextSubmitListener.onQueryTextSubmit(query.toString())) {
            // the listener handled the query itself
        } else {
            setImeVisibility(false);
        }
    }

    private void updateCloseButton() {
        boolean hasText = !TextUtils.isEmpty(mSearchSrcTextView.getText());
        if (hasText) {
            mCloseButton.setVisibility(VISIBLE);
            mCloseButton.setClickable(true);
        } else {
            mCloseButton.setVisibility(INVISIBLE);
            mCloseButton.setClickable(false);
        }

        // A state-list drawable on the button then shows its enabled or default look to match the
        // text state.
        final Drawable closeButtonImg = mCloseButton.getDrawable();
        if (closeButtonImg != null) {
            closeButtonImg.setState(hasText
                    ? ENABLED_STATE_SET
                    : EMPTY_STATE_SET);
        }
    }

    /**
     * Returns without effect when the input service is unavailable. Showing targets the field;
     * hiding uses this view's window token, which covers the field in the same window.
     */
    public void setImeVisibility(final boolean visible) {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            imm.showSoftInput(mSearchSrcTextView, 0);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setOnQueryTextChangeListener(OnQueryTextChangeListener onQueryTextChangeListener) {
        this.mOnQueryTextChangeListener = onQueryTextChangeListener;
    }

    public void setOnQueryTextSubmitListener(OnQueryTextSubmitListener onQueryTextSubmitListener) {
        this.mOnQueryTextSubmitListener = onQueryTextSubmitListener;
    }

    public static interface OnQueryTextChangeListener {
        void onQueryTextChange(String newText);
    }

    /**
     * Return true when the query was handled, which leaves the keyboard as it is; false lets
     * SearchBox hide it.
     */
    public static interface OnQueryTextSubmitListener {
        boolean onQueryTextSubmit(String query);
    }
}
