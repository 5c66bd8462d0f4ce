/*
 * Acts as a placeholder row at the end of a detail list: it satisfies ItemView, but bindData
 * ignores both its data and its listener, so the view shows no bound content and contributes only
 * through its layout attributes.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.branerex.view.listener.OnItemViewClickListener;

public class TmbEventDetailFooter extends View implements ItemView {

    public TmbEventDetailFooter(Context context) {
        this(context, null);
    }


    public TmbEventDetailFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TmbEventDetailFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
    }
}
