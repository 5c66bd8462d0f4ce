/*
 * Displays an event row in result lists by passing the bound TmbEvent to a TmbEventHelper built
 * around this view after inflation. The helper must exist before bindData runs, so onFinishInflate
 * has to come first; in the layout editor it binds a test event.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.helper.view.TmbEventHelper;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.ResultItem;

public class TmbEventItem extends RelativeLayout implements ItemView {
    private TmbEventHelper mHelper;

    public TmbEventItem(Context context) {
        this(context, null);
    }


    public TmbEventItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TmbEventItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHelper = new TmbEventHelper(this);

        if (isInEditMode()) {
            bindData(new Data(ResultItem.EVENT, TmbEvent.eventForTesting(), null), null);
        }
    }


    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        // The cast is unchecked, so data.mObject must be a TmbEvent or a ClassCastException is
        // thrown.
        final TmbEvent event = (TmbEvent) data.mObject;

        mHelper.bindData(event);
    }

}
