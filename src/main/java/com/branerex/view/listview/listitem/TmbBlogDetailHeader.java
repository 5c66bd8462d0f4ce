/*
 * A header row that shows a title string taken straight from the bound data.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBlog;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.BlogDetailItem;

public class TmbBlogDetailHeader extends FrameLayout implements ItemView
{
    private TextView mTitle;

    public TmbBlogDetailHeader(Context context)
    {
        this(context, null);
    }

    public TmbBlogDetailHeader(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public TmbBlogDetailHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs,defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.blog_detail_header_text);
        if (isInEditMode())
        {
            // The preview feeds the sample blog's name, matching the String that bindData expects.
            bindData(new Data(BlogDetailItem.HEADER, TmbBlog.blogForTesting().name, null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
        // mObject must be a String; any other type throws ClassCastException, while null passes
        // through to setText.
        String title = (String) data.mObject;

        mTitle.setText(title);
    }
}
