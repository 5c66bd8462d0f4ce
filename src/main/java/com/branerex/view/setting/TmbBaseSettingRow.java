package com.branerex.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;

/**
 * Settings row: a title (text1), an optional second line (text2, hidden while empty, e.g. the
 * current value) and a check box. The check box only appears once the row is given a checked
 * state, so plain navigation rows show none. The texts can come from the TmbRowItem attributes.
 */
public class TmbBaseSettingRow extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private TextView mText1;
    private TextView mText2;
    private CheckBox mCheck;
    private boolean mChecked;

    public TmbBaseSettingRow(Context context) {
        this(context, null);
    }

    public TmbBaseSettingRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBaseSettingRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final float density = getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(48 * density));
        final int padding = Math.round(16 * density);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmbRowItem, defStyle, 0);
        String text1 = a.getString(R.styleable.TmbRowItem_text1);
        String text2 = a.getString(R.styleable.TmbRowItem_text2);
        a.recycle();

        inflate(context, R.layout.view_setting_row, this);
        mText1 = (TextView) findViewById(R.id.rowItem_text1);
        mText2 = (TextView) findViewById(R.id.rowItem_text2);
        mCheck = (CheckBox) findViewById(R.id.rowItem_check);
        mCheck.setVisibility(GONE);

        // text2 may also be set from outside through its id, so its visibility follows the text.
        mText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mText2.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });

        mText1.setText(text1);
        mText2.setText(text2);
        mText2.setVisibility(TextUtils.isEmpty(text2) ? GONE : VISIBLE);
    }

    public void setText1(String text) {
        mText1.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheck.setVisibility(View.VISIBLE);
        mCheck.setChecked(checked);
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
