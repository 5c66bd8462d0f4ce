/*
 * A deprecated list row that inflates the blog detail layout into itself and passes every bind
 * straight to the inflated child, so it has no binding logic of its own. In the layout editor it
 * binds a test blog for preview.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBlog;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.BlogDetailItem;

@Deprecated
public class TmbBlogListItem extends RelativeLayout implements ItemView {
    private TmbBlogItem tmbBlogItem;

    public TmbBlogListItem(Context context) {
        this(context, null);
    }

    public TmbBlogListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBlogListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_blog_detail_blog, this);
        // The inflated layout's root must be a TmbBlogItem, because child 0 is cast to it.
        // Inflating with this as the root attaches that root as the first child.
        tmbBlogItem = (TmbBlogItem) getChildAt(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            bindData(new Data(BlogDetailItem.BLOG, TmbBlog.blogForTesting(), null), null);
        }
    }

    @Override
    public void bindData(Data data, final OnItemViewClickListener listener) {
        tmbBlogItem.bindData(data, listener);
    }
}
