/*
 * A row showing a blog's author name that reports taps to a TmbObjActionListener. bindData keeps
 * the blog and picks the listener out of data.mListeners. The click handler set up in
 * onFinishInflate reads both fields later, so a tap before any bind does nothing.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBlog;
import com.branerex.view.IconTextArrow;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listview.itemtype.BlogDetailItem;

public class TmbBlogDetailAuthor extends LinearLayout implements ItemView
{
    private IconTextArrow mAuthor;
    private TmbBlog mBlog;
    private TmbObjActionListener mTmbObjActionListener;

    public TmbBlogDetailAuthor(Context context)
    {
        this(context, null);
    }

    public TmbBlogDetailAuthor(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public TmbBlogDetailAuthor(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs,defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mAuthor = (IconTextArrow) findViewById(R.id.blog_detail_author);
        mAuthor.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both fields are null until bindData runs, and the listener also stays null when
                // none was supplied.
                if ((mBlog != null) && (mTmbObjActionListener != null))
                {
                    mTmbObjActionListener.onUser(mBlog);
                }
            }
        });
        if (isInEditMode())
        {
            bindData(new Data(BlogDetailItem.AUTHOR, TmbBlog.blogForTesting(), null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
        TmbBlog blog = (TmbBlog) data.mObject;
        mBlog = blog;
        // An empty name hides the row with GONE so it takes no space, but the text is still set.
        if (blog.uname.isEmpty())
        {
            mAuthor.setVisibility(View.GONE);
        }
        else
        {
            mAuthor.setVisibility(View.VISIBLE);
        }
        mAuthor.setText(blog.uname);

        // Cleared first so a recycled row never keeps the previous row's listener.
        mTmbObjActionListener = null;

        // Only data.mListeners is read, not the listener argument. With several matches the last
        // one wins, and an empty collection leaves clicks ignored.
        for (Object object : data.mListeners)
        {
            if (object instanceof TmbObjActionListener)
            {
                mTmbObjActionListener = (TmbObjActionListener) object;
            }
        }

    }
}
