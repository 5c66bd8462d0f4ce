/*
 * Shows a contributor line for an event or a location by filling the p_contribute string resource
 * with that object's uname. The text view is found in onFinishInflate, which also binds a test
 * event in the layout editor.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.view.IconTextArrow;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbEventDetailOrganizer extends RelativeLayout implements ItemView {

    private IconTextArrow mText;

    public TmbEventDetailOrganizer(Context context) {
        this(context, null);
    }


    public TmbEventDetailOrganizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TmbEventDetailOrganizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (IconTextArrow) findViewById(R.id.event_detail_organizer_text);

        if (isInEditMode()) {
            TmbEvent testEvent = TmbEvent.eventForTesting();
            bindData(new Data(EventDetailItem.ORGANIZER, testEvent, null), null);
        }
    }


    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        // Defaults to empty, so any other object type still formats the string, only with an empty
        // name.
        String uname = "";
        // Only TmbEvent and TmbLoc carry the uname read here; the check order does not matter
        // unless one type extends the other.
        if (data.mObject instanceof TmbEvent) {
            TmbEvent event = (TmbEvent) data.mObject;
            uname = event.uname;
        } else if (data.mObject instanceof TmbLoc) {
            TmbLoc loc = (TmbLoc) data.mObject;
            uname = loc.uname;
        }

        // getString with a format argument puts uname into the resource's placeholder.
        mText.setText(getContext().getString(R.string.p_contribute, uname));
    }
}
