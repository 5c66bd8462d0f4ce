/*
 * Row that inflates a half-size detail action bar and, on binding, passes the row's TmbObj to that
 * bar together with a TmbObjActionListener found in the row data.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branerex.app.R;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.TmbObjActionBar;
import com.branerex.view.listener.TmbObjActionListener;

public class TmbDetailActionBarHalf extends FrameLayout implements ItemView {
    private TmbObjActionBar mActionBarView;

    public TmbDetailActionBarHalf(Context context) {
        this(context, null);
    }

    public TmbDetailActionBarHalf(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbDetailActionBarHalf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_detail_action_bar_half, this);

        mActionBarView = (TmbObjActionBar) findViewById(R.id.tmb_obj_action_bar);
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        mActionBarView.bindTmbObj((TmbObj)data.mObject);

        // The scan keeps the last matching listener. If none matches, the value stays null, and it
        // is still passed to the bar on every bind.
        TmbObjActionListener onTmbObjActionListener = null;
        for (Object listener : data.mListeners) {
            if (listener instanceof TmbObjActionListener) {
                onTmbObjActionListener = (TmbObjActionListener)listener;
            }
        }

        mActionBarView.setTmbObjActionListener(onTmbObjActionListener);
    }
}
