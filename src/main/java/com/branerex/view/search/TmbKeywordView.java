/*
 * A square tile showing one keyword as centered text, with a pressed-effect foreground drawn over
 * it.
 */
package com.branerex.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.app.R;

/**
 * キーワードを表示するView
 */
public class TmbKeywordView extends FrameLayout {
    private TextView mTextView;

    public TmbKeywordView(Context context) {
        this(context, null);
    }

    public TmbKeywordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbKeywordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every instance gets this same fixed id.
        setId(R.id.tmb_item_view_click_effect_overlay);
        setForeground(context.getResources().getDrawable(
                R.drawable.item_foreground_effected_white));

        // The text view is built in code rather than inflated, and is the only child.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.search_grid_text));
        addView(textView);
        mTextView = textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 横幅に合わせた正方形にする
        int length = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(length, length);
    }

    public void setText(String str) {
        mTextView.setText(str);
    }
}
