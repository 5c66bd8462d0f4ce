/*
 * A LinearLayout row that binds nothing from Data, so its look comes only from the layout and
 * children it is given. It also overrides both temporary-detach hooks without calling super.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.branerex.view.listener.OnItemViewClickListener;

public class TmbAdItem extends LinearLayout implements ItemView
{
    public TmbAdItem(Context context)
    {
        this(context, null);
    }

    public TmbAdItem(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public TmbAdItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs,defStyle);
    }

    /**
     * Leaves data and listener unused, so rebinding a recycled row changes nothing.
     */
    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
    }

    @Override
    public void dispatchStartTemporaryDetach()
    {
        // Skips the default temporary-detach handling.
    }

    @Override
    public void onFinishTemporaryDetach()
    {
        // Skips the default temporary-detach handling.
    }
}
