/*
 * The wrapped item is built in the constructor rather than from XML, so tmbBlogItem exists before
 * any bindData call.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.view.listener.OnItemViewClickListener;

/**
 * Unused blog row kept for compatibility; it only forwards binding to tmbBlogItem.
 */
@Deprecated
public class TmbBlogDetailtem extends RelativeLayout implements ItemView
{
	private TmbBlogItem tmbBlogItem;
	
    public TmbBlogDetailtem(Context context)
    {
        this(context, null);
    }

    public TmbBlogDetailtem(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public TmbBlogDetailtem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs,defStyle);
        // With this as root, the layout's views are attached as children, so the first of them
        // becomes child 0. XML children of this view are added later, after construction.
        inflate(context, R.layout.view_blog_detail_blog, this);
        // The cast needs that first view to be a TmbBlogItem, or construction throws
        // ClassCastException.
        tmbBlogItem = (TmbBlogItem) getChildAt(0);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
    	tmbBlogItem.bindData(data, listener);
    }
}
