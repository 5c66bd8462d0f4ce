/*
 * A two-column row holding a label and a value, used by TmbLocDetailPeriod for the summary line
 * and for each time slot. The layout is inflated and both text views are found inside the
 * constructor, so the setters work right after new TmbLocTimeItem(context).
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;

public class TmbLocTimeItem extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;

    public TmbLocTimeItem(Context context) {
        this(context, null);
    }

    public TmbLocTimeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbLocTimeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Looking the views up here, rather than in onFinishInflate, is what makes the view usable
     * when it is created in code.
     */
    private void init() {
        inflate(getContext(), R.layout.tmb_loc_time_item, this);
        leftTextView = (TextView) findViewById(R.id.tmb_loc_time_left_textview);
        rightTextView = (TextView) findViewById(R.id.tmb_loc_time_right_textview);
    }

    /**
     * A false isBold leaves the typeface unchanged; it never resets bold text back to normal.
     */
    public void setLeftTextViewText(String left,boolean isBold) {
        leftTextView.setText(left);
        if(isBold)
            leftTextView.setTypeface(null, Typeface.BOLD);
    }
    /**
     * An int argument goes to TextView.setText(int), so it must be a string resource id.
     */
    public void setLeftTextViewText(int left,boolean isBold) {
        leftTextView.setText(left);
        if(isBold)
            leftTextView.setTypeface(null, Typeface.BOLD);
    }

    public void setRightTextViewText(String right,boolean isBold) {
        rightTextView.setText(right);
        if(isBold)
            rightTextView.setTypeface(null, Typeface.BOLD);
    }
    /**
     * Same as above: right is treated as a string resource id.
     */
    public void setRightTextViewText(int right,boolean isBold) {
        rightTextView.setText(right);
        if(isBold)
            rightTextView.setTypeface(null, Typeface.BOLD);
    }

}
