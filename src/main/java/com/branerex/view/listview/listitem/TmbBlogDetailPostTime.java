/*
 * A row that shows a post time after a localised label, taking the time text from the bound data.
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

public class TmbBlogDetailPostTime extends FrameLayout implements ItemView
{
    private TextView mPostTime;

    public TmbBlogDetailPostTime(Context context)
    {
        this(context, null);
    }

    public TmbBlogDetailPostTime(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public TmbBlogDetailPostTime(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs,defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mPostTime = (TextView) findViewById(R.id.blog_detail_post_time_text);
        if (isInEditMode())
        {
            // The preview passes the sample blog's txt_born as mObject.
            bindData(new Data(BlogDetailItem.POST_TIME, TmbBlog.blogForTesting().txt_born, null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
        // String concatenation accepts any mObject through toString, and null prints as "null".
        // For mObject "abc" the text is the label followed by ": abc".
        mPostTime.setText(this.getResources().getString(R.string.fieid_date_publish) + ": " + data.mObject);
    }
}
