/*
 * Renders the header banner of a detail list: a blurred image, a title and an optional category
 * corner icon. onFinishInflate looks up the child views and builds a TmbHeaderBannerHelper sized
 * from the screen, and this view forwards its window attach and detach events to that helper.
 * bindData reads the title and image URL from a TmbCover or any TmbObj, and looks up a corner icon
 * only for a TmbEvent with a category. It then gives the URL to ImageLoader, whose completion
 * callback blurs the loaded bitmap and returns the blurred copy. bindData uses the views found in
 * onFinishInflate, so inflation must come first.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.helper.view.TmbHeaderBannerHelper;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbCatIconPickerModel;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.util.AppUtils;
import com.branerex.util.MainImageUtils;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.adapter.AdapterUtils;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbEventDetailBanner extends FrameLayout implements ItemView {
    /**
     * Radius handed to MainImageUtils.blurBitmap each time a banner bitmap finishes loading.
     */
    private static final float BANNER_BLUR_RADIUS = 3;

    private ImageView mBanner;
    private ImageView mBannerDefault;
    private ImageView mCatIcon;
    private TextView mTitle;

    /**
     * Created in onFinishInflate; the attach and detach overrides call it without a null check, so
     * it must exist before the view is attached.
     */
    private TmbHeaderBannerHelper mBannerHelper;

    public TmbEventDetailBanner(Context context) {
        this(context, null);
    }


    public TmbEventDetailBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TmbEventDetailBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBanner = (ImageView) findViewById(R.id.event_detail_banner_image);
        mBannerDefault = (ImageView) findViewById(R.id.event_detail_banner_image_default);
        mCatIcon = (ImageView) findViewById(R.id.event_detail_banner_caticon);
        mTitle = (TextView) findViewById(R.id.event_detail_banner_title);

        // create banner helper
        final Context context = getContext();
        // The helper gets half the screen width and the screen height less the action bar; for
        // example, a 1080 x 1920 screen with a 168 px action bar gives 540 and 1752.
        final int screenWidthInPx = AppUtils.getScreenWidthInPx(context);
        final int bannerHeight = AppUtils.getScreenHeightInPx(context) - AppUtils.getActionBarSize(context);
        mBannerHelper = new TmbHeaderBannerHelper(this, mBanner, screenWidthInPx / 2, bannerHeight);

        // In the layout editor, binds a test event so the preview shows content.
        if (isInEditMode()) {
            TmbEvent testEvent = TmbEvent.eventForTesting();
            bindData(new Data(EventDetailItem.BANNER, testEvent, null), null);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBannerHelper.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBannerHelper.onDetachedFromWindow();
    }


    @Override
    public void bindData(Data data, OnItemViewClickListener onItemViewClickListener) {
        String title;
        // Stays empty for objects that are neither TmbCover nor TmbObj, so ImageLoader receives an
        // empty URL; catIcon 0 means no corner icon.
        String imageUrl = "";
        int catIcon = 0;

        if (data.mObject instanceof TmbCover) {
            TmbCover cover = (TmbCover) data.mObject;

            imageUrl = cover.img;
            title = cover.txt;

        } else if (data.mObject instanceof TmbObj) {
            TmbObj obj = (TmbObj) data.mObject;

            title = obj.name;
            imageUrl = obj.bannerImageURL();
            // A TmbEvent already got its name and banner URL in the TmbObj branch above; here it
            // only adds the category icon, which stays 0 when cat is null.
            if (data.mObject instanceof TmbEvent) {
                TmbEvent event = (TmbEvent) data.mObject;
                if (event.cat != null) {
                    catIcon = TmbCatIconPickerModel.getCornerIcon(event.cat);
                }
            }
        } else {
            title = "";
        }

        // The overlay is switched off while loading and switched back on only in
        // onLoadingComplete, so a failed load leaves it off.
        AdapterUtils.setOverlayEffectEnabled(this, false);

        ImageLoader.displayImage(imageUrl, mBanner, R.drawable.default_image_2, mBannerDefault, new ImageLoader.OnImageLoadingListener() {
            @Override
            public Bitmap onLoadingComplete(ImageView imageView, Bitmap bitmap) {
                AdapterUtils.setOverlayEffectEnabled(TmbEventDetailBanner.this, true);
                return MainImageUtils.blurBitmap(getContext(), bitmap, BANNER_BLUR_RADIUS);
            }

            @Override
            public void onLoadingFailed(ImageView imageView) {
            }
        });
        mTitle.setText(title);
        // A zero resource id means no icon, and GONE removes the view from layout; this also
        // clears an icon set by an earlier bindData call.
        if (catIcon != 0) {
            mCatIcon.setVisibility(View.VISIBLE);
            mCatIcon.setImageResource(catIcon);
        } else {
            mCatIcon.setVisibility(View.GONE);
        }
    }

}
