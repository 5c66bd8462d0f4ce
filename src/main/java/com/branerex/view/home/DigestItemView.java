/*
 * A button-like layout holding one TextView whose text can be set from XML. The title is read from
 * the first attribute of the TmbHomeDigestView styleable, and getTextView exposes the view for
 * changes in code.
 */
package com.branerex.view.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;

public class DigestItemView extends LinearLayout {

    private TextView textView;

    public DigestItemView(Context context) {
        super(context);
        init();
    }

    public DigestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // applyAttrs runs after init because it writes into the TextView that init looks up; the
        // one-argument constructor skips attributes.
        applyAttrs(attrs, 0);
    }

    public DigestItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        applyAttrs(attrs, defStyle);
    }

    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.tmb_home_digest_item_button, this, true);
        this.textView = (TextView) findViewById(R.id.tmb_home_digest_item_textview);
    }

    private void applyAttrs(AttributeSet attrs, int defStyle){
        final int[] ATTR = R.styleable.TmbHomeDigestView;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ATTR, defStyle, 0);
        try {
            int idx = 0;
            //get Title
            String title = ta.getString(idx++);
            textView.setText(title);
        } catch (Exception ex) {
        }
        // Exceptions while reading the title are swallowed, and the TypedArray is recycled either
        // way.
        ta.recycle();
    }

    public TextView getTextView() {
        return textView;
    }


}
