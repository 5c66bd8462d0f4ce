/*
 * A blog card row: setCover fills the title, a date-and-author line and a banner image from a
 * TmbBlog, and bindData just passes the bound object to it. The views must be found in
 * onFinishInflate before any bind.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.RelativeHeightImageView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.BlogDetailItem;

import java.util.ArrayList;
import java.util.List;

public class TmbBlogItem extends RelativeLayout implements ItemView
{
    // UI
    private RelativeHeightImageView mBanner;
    private RelativeHeightImageView mDefaultBanner;
    private TextView mTitle;
    private TextView mPostDateAndAuthor;

    public TmbBlogItem(Context context)
    {
        this(context, null);
    }

    public TmbBlogItem(Context context, AttributeSet attrs)
    {
        this(context, attrs,0);
    }

    public TmbBlogItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mBanner = (RelativeHeightImageView) findViewById(R.id.blog_banner);
        mDefaultBanner = (RelativeHeightImageView) findViewById(R.id.blog_banner_default);
        mTitle = (TextView) findViewById(R.id.blog_title);
        mPostDateAndAuthor = (TextView) findViewById(R.id.blog_postDate_n_author);
        if (isInEditMode())
        {
            bindData(new Data(BlogDetailItem.BLOG,
                    TmbBlog.blogForTesting(), null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
        // The listener argument is unused; mObject must be a TmbBlog, because setCover casts
        // again.
        setCover((TmbObj)data.mObject);
    }

    public void setCover(TmbObj obj)
    {
        TmbBlog blog = (TmbBlog) obj;

        mTitle.setText(blog.name);

        // Only non-empty parts are joined with ", ": txt_born "a" and uname "b" give "a, b", only
        // uname gives "b", and both empty give an empty line.
        List<String> modes = new ArrayList<String>();
        if(blog.txt_born.length() > 0) {
            modes.add(blog.txt_born);
        }
        if(blog.uname.length() > 0) {
            modes.add(blog.uname);
        }

        mPostDateAndAuthor.setText(TextUtils.join(", ", modes));

        // Both banners get the same 2.0 ratio on every bind, so a recycled row always uses it.
        mBanner.setWidthHeightRatio(2.0F);
        mDefaultBanner.setWidthHeightRatio(2.0F);

            // Set image.
        if (!isInEditMode())
        {
            // Skipped in the layout editor, where isInEditMode is true. Otherwise the cover URL, a
            // fallback drawable and the default banner view go to ImageLoader.
            ImageLoader.displayImage(blog.coverImageURL(true),
                    mBanner, R.drawable.default_image_2,
                    mDefaultBanner);
        }
        
    }
}
