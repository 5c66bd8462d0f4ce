/*
 * Row for the event detail body that inflates view_event_detail_detail_content into itself. Its
 * content comes from that layout alone, because binding makes no use of the row data or the click
 * listener.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.view.listener.OnItemViewClickListener;

public class TmbEventDetailDetail extends FrameLayout implements ItemView {
    public TmbEventDetailDetail(Context context) {
        this(context, null);
    }

    public TmbEventDetailDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbEventDetailDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_event_detail_detail_content, this);
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {

    }
}
