/*
 * Shows a location card: a title from loc.name, a subtitle from loc.addr, and a cover image drawn
 * through ImageLoader. Views are looked up in onFinishInflate. In the layout editor the card binds
 * itself to TmbLoc.locForTesting() so the preview has content.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.RelativeHeightImageView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbLocItem extends RelativeLayout implements ItemView {

    private RelativeHeightImageView mBanner;
    private RelativeHeightImageView mDefaultBanner;
    private TextView mTitle;
    private TextView mSubtitle;

    public TmbLocItem(Context context) {
        this(context, null);
    }

    public TmbLocItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbLocItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBanner = (RelativeHeightImageView) findViewById(R.id.loc_banner);
        mDefaultBanner = (RelativeHeightImageView) findViewById(R.id.loc_banner_default);
        mTitle = (TextView) findViewById(R.id.loc_title);
        mSubtitle = (TextView) findViewById(R.id.loc_addr);

        // Editor-only preview data, wrapped in a Data of type EventDetailItem.LOC.
        if (isInEditMode()) {
            TmbObj object = TmbLoc.locForTesting();
            Data data = new Data(EventDetailItem.LOC, object, null);
            bindData(data, null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // bindData only unwraps the object; setCover does all the work.
        final TmbObj object = (TmbObj) data.mObject;
        setCover(object);
    }

    /**
     * The argument is cast straight to TmbLoc, so passing any other TmbObj subtype throws
     * ClassCastException.
     */
    public void setCover(TmbObj object) {
        TmbLoc loc = (TmbLoc) object;
        mTitle.setText(loc.name);
        mSubtitle.setText(loc.addr);

        // Both banners get the same 2.0 ratio, so the real banner and the default banner keep the
        // same shape.
        mBanner.setWidthHeightRatio(2.0f);
        mDefaultBanner.setWidthHeightRatio(2.0f);

        // ImageLoader is skipped in the layout editor. Otherwise it gets the cover URL from
        // coverImageURL(true), a fallback drawable, and the default banner view.
        if(!isInEditMode())
            ImageLoader.displayImage(loc.coverImageURL(true), mBanner, R.drawable.default_image_2, mDefaultBanner);
    }
}
