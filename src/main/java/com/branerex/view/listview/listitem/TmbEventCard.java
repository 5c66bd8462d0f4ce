/*
 * A detail-page event card that hands the bound event to an event helper and sizes its layout to
 * the event's cover width-to-height ratio. In the layout editor it binds a test event.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.helper.view.TmbEventHelper;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.RelativeHeightRelativeLayout;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbEventCard extends FrameLayout implements ItemView {
    private TmbEventHelper mHelper;
    private RelativeHeightRelativeLayout mLayout;

    public TmbEventCard(Context context) {
        this(context, null);
    }

    public TmbEventCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbEventCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must be a RelativeHeightRelativeLayout, because it is cast. Its ratio is set
        // again on each bind.
        mLayout = (RelativeHeightRelativeLayout) findViewById(R.id.event_layout);
        final View bottomView = findViewById(R.id.event_bottom_layout);
        
        // same right and bottom padding for the bottom layout
        final int right = bottomView.getResources().getDimensionPixelSize(R.dimen.result_caticon_margin_plus_1);
        // The left and top padding from XML are kept. The dimension is read in whole pixels so it
        // can be passed to setPadding.
        bottomView.setPadding(bottomView.getPaddingLeft(), bottomView.getPaddingTop(), right, right);
        
        mHelper = new TmbEventHelper(this);
        if (isInEditMode()) {
            bindData(new Data(EventDetailItem.ORGANIZER, TmbEvent.eventForTesting(),
                    null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // The data object must be a TmbEvent, because it is cast.
        final TmbEvent event = (TmbEvent) data.mObject;
        mHelper.bindData(event);
        mLayout.setWidthHeightRatio(event.coverWidthHeightRatio());
    }
}
