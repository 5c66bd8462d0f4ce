/*
 * Shows an event's fee line: a localized free label when the event is free, otherwise the event's
 * fee text, or a generic priced label when that text is empty. Both labels are read once in the
 * constructor, and the text view is found after inflation, before any bind.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.IconTextArrow;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbEventDetailFee extends RelativeLayout implements ItemView {
    private String mFreeString;
    private String mPricedString;

    private IconTextArrow mText;

    public TmbEventDetailFee(Context context) {
        this(context, null);
    }


    public TmbEventDetailFee(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TmbEventDetailFee(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resolved once per instance; bindData only chooses between these two strings.
        mFreeString = context.getString(R.string.opt_free_o);
        mPricedString = context.getString(R.string.opt_free_x);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (IconTextArrow) findViewById(R.id.event_detail_fee_text);

        // In the layout editor, binds a test event for the preview.
        if (isInEditMode()) {
            TmbEvent testEvent = TmbEvent.eventForTesting();
            bindData(new Data(EventDetailItem.FEE, testEvent, null), null);
        }
    }


    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        final TmbEvent event = (TmbEvent) data.mObject;
        if (event.free) {
            mText.setText(mFreeString);
        } else {
            // An empty fee string falls back to mPricedString; a null fee would throw here.
            mText.setText(event.fee.isEmpty() ? mPricedString : event.fee);
        }
    }
}
