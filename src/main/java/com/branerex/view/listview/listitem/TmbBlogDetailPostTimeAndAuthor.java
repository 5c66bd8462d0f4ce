/*
 * List row showing a blog's post time and author, each hidden when its text is empty, with a
 * separator shown only when both are visible. Binding stores the blog and picks a
 * TmbObjActionListener from the row data. A click on the author then reports that blog to the
 * listener.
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

public class TmbBlogDetailPostTimeAndAuthor extends LinearLayout implements ItemView {
    private TmbBlog mBlog;

    private IconTextArrow mPostTime;
    private IconTextArrow mAuthor;
    private View mSeparator;

    private TmbObjActionListener mTmbObjActionListener;

    public TmbBlogDetailPostTimeAndAuthor(Context context) {
        this(context, null);
    }

    public TmbBlogDetailPostTimeAndAuthor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBlogDetailPostTimeAndAuthor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_blog_detail_post_time_n_author_content, this);

        mPostTime = (IconTextArrow) findViewById(R.id.post_time);
        mAuthor = (IconTextArrow) findViewById(R.id.author);
        mSeparator = findViewById(R.id.separator);

        mAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks are needed because a click can arrive before the first bind, or
                // after a bind that found no listener.
                if (mBlog != null && mTmbObjActionListener != null) {
                    mTmbObjActionListener.onUser(mBlog);
                }
            }
        });
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        // The cast assumes the row object is a TmbBlog, and txt_born and uname must be non-null
        // for isEmpty to be called on them.
        TmbBlog blog = (TmbBlog) data.mObject;
        mBlog = blog;

        if (blog.txt_born.isEmpty()) {
            mPostTime.setVisibility(View.GONE);
        } else {
            mPostTime.setVisibility(View.VISIBLE);
        }

        if (blog.uname.isEmpty()) {
            mAuthor.setVisibility(View.GONE);
        } else {
            mAuthor.setVisibility(View.VISIBLE);
        }

        // For example, an empty uname hides the author, so the separator is hidden too and no
        // divider is left next to the post time alone.
        if (mPostTime.getVisibility() == View.GONE || mAuthor.getVisibility() == View.GONE) {
            mSeparator.setVisibility(View.GONE);
        } else {
            mSeparator.setVisibility(View.VISIBLE);
        }

        mPostTime.setText(blog.txt_born);
        mAuthor.setText(blog.uname);

        // Cleared first so a reused row never keeps a listener from an earlier item. If several
        // listeners match, the last one in mListeners wins.
        mTmbObjActionListener = null;
        for (Object listener: data.mListeners) {
            if (listener instanceof TmbObjActionListener) {
                mTmbObjActionListener = (TmbObjActionListener)listener;
            }
        }
    }
}
