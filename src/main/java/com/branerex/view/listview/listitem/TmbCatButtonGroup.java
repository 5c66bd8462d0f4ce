/*
 * A row of category buttons that reuses its children across binds. It inflates only as many extra
 * buttons as the new list needs, relabels and recolours the first ones for each category, and
 * hides the rest. Each button carries its category as its tag, and clicks go to the category click
 * listener found among the bound data's listeners.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.model.TmbCat;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.OnTmbCatClickListener;
import com.branerex.view.listview.itemtype.HomeItem;

import java.util.List;

public class TmbCatButtonGroup extends LinearLayout
        implements ItemView, View.OnClickListener {
    private OnTmbCatClickListener mOnTmbCatClickListener;

    public TmbCatButtonGroup(Context context) {
        this(context, null);
    }

    public TmbCatButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbCatButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            bindData(new Data(HomeItem.CATS, TmbEvent.eventForTesting().cats, null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        final List<TmbCat> cats = (List<TmbCat>) data.mObject;

        final int currViewCount = getChildCount();
        final int bindingCount = cats.size();

        final Context context = getContext();
        // The pool only grows. For example, 2 existing buttons and 4 categories inflate 2 more,
        // while 5 buttons and 3 categories inflate none.
        for (int i = currViewCount; i < bindingCount; i++) {
            inflate(context, R.layout.tmb_cat_button_group_elem, this);
        }

        // covers both the existing and the newly inflated buttons
        final int viewCount = Math.max(currViewCount, bindingCount);
        for (int i = 0; i < viewCount; i++) {
            // Each child is cast, so the element layout's root must be a TmbBlockButton.
            final TmbBlockButton button = (TmbBlockButton) getChildAt(i);
            if (i < bindingCount) {
                final TmbCat cat = cats.get(i);
                button.setText(cat.name(context));
                button.setTextColor(cat.color());
                button.setBorderColor(cat.color());
                button.setTag(cat);
                button.setOnClickListener(this);
                button.setVisibility(VISIBLE);
            } else {
                // Surplus buttons stay in the pool but drop out of the layout. With 5 buttons and
                // 3 categories, children 3 and 4 are hidden.
                button.setVisibility(GONE);
            }
        }

        // The listener is reset first so one from an earlier bind is not kept. If several
        // listeners match, the last one wins.
        mOnTmbCatClickListener = null;
        for (Object dataListener : data.mListeners) {
            if (dataListener instanceof OnTmbCatClickListener) {
                mOnTmbCatClickListener = (OnTmbCatClickListener) dataListener;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnTmbCatClickListener != null) {
            // The tag set during binding identifies which category was tapped.
            final TmbCat cat = (TmbCat) v.getTag();
            mOnTmbCatClickListener.onClick(cat);
        }
    }
}
