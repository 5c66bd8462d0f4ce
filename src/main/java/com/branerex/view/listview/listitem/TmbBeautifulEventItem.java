/*
 * An event row that feeds a position-based offset to its ParallaxImageView thumbnail. bindData
 * fills the row through TmbEventHelper, then updateParallax sets the offset from where the row
 * sits in its parent. As a TmbOnScrollListener it repeats that on each onScrolled call, so the
 * offset tracks scrolling. Both the thumbnail and the helper must be set up in onFinishInflate
 * before any bind.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.helper.view.TmbEventHelper;
import com.branerex.model.obj.TmbEvent;
import com.branerex.view.ParallaxImageView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbOnScrollListener;
import com.branerex.view.listview.itemtype.ResultItem;

public class TmbBeautifulEventItem extends LinearLayout implements ItemView, TmbOnScrollListener
{
    private ParallaxImageView mThumbnail;
    private TmbEventHelper mHelper;

    public TmbBeautifulEventItem(Context context)
    {
        this(context, null);
    }

    public TmbBeautifulEventItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TmbBeautifulEventItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mThumbnail = (ParallaxImageView) findViewById(R.id.event_thumbnail);
        // Created here, before the edit-mode bindData below, because bindData depends on it.
        mHelper = new TmbEventHelper(this);
        if (isInEditMode())
        {
            bindData(new ItemView.Data(ResultItem.EVENT, TmbEvent.eventForTesting(), null), null);
        }
    }

    @Override
    public void bindData(ItemView.Data data, OnItemViewClickListener listener)
    {
        // mObject must be a TmbEvent; any other type throws ClassCastException.
        TmbEvent event = (TmbEvent) data.mObject;
        mHelper.bindData(event);
        updateParallax();
    }

    /**
     * Maps the thumbnail's centre to a value that is -1 when the row's top meets the parent's top,
     * 0 when centred, and +1 when the image's bottom meets the parent's bottom. Example: parent
     * 1000 high, image 400, top 600 gives (800 - 500) / 300 = 1.
     */
    public void updateParallax()
    {
        // Skipped when the row has no parent or its parent is not a View, as with a root view.
        if (getParent() instanceof View)
        {
            View parent = (View) getParent();
            int height = parent.getHeight();
            int imageHeight = mThumbnail.getHeight();
            float centerOfThis = getTop() + imageHeight / 2f;
            float centerOfParent = height / 2f;
            float range = (height - imageHeight) / 2f;
            float offset = (centerOfThis - centerOfParent) / range;
            mThumbnail.setParallaxY(offset);
        }
    }

    @Override
    public void onScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        updateParallax();
    }
}
