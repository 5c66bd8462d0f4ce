/*
 * A detail-page contact row that takes part in ItemView binding but ignores both the data and the
 * listener, so a bind never changes what it shows.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.view.listener.OnItemViewClickListener;

public class TmbDetailContact extends RelativeLayout implements ItemView {
    public TmbDetailContact(Context context) {
        this(context, null);
    }
    public TmbDetailContact(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TmbDetailContact(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
    }
}
