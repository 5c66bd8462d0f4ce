/*
 * A detail-page row that wraps an action bar. Each bind hands the bound object to the bar and
 * gives it the action listener found among the data's listeners.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.TmbObjActionBar;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbDetailActionBar extends FrameLayout implements ItemView {
    private TmbObjActionBar mActionBarView;
    
    public TmbDetailActionBar(Context context) {
        this(context, null);
    }
    public TmbDetailActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TmbDetailActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mActionBarView = (TmbObjActionBar) findViewById(R.id.detail_header_actionbar);
        if (isInEditMode()) {
            bindData(new Data(EventDetailItem.ACTIONBAR, TmbEvent.eventForTesting(), null), null);
        }
    }
    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // The data object must be a TmbObj, because it is cast.
        mActionBarView.bindTmbObj((TmbObj) data.mObject);
        
        // The listener starts as null, so a bind without a matching listener passes null to the
        // bar. If several listeners match, the last one wins.
        TmbObjActionListener tmbObjActionListener = null;
        for (Object l : data.mListeners) {
            if (l instanceof TmbObjActionListener) {
                tmbObjActionListener = (TmbObjActionListener) l;
            }
        }
        mActionBarView.setTmbObjActionListener(tmbObjActionListener);
    }
}
