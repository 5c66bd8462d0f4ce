/*
 * Shows a YouTube video thumbnail for an event inside a list item. bindData reads the event's
 * video id and asks the shared ImageLoader for the high-quality thumbnail, registering this view
 * as the loading listener. If that load fails, onLoadingFailed retries the same id with the
 * smaller thumbnail. The id is kept in mVideoId between the bind and the callback, so the fallback
 * uses whichever id was bound most recently.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branerex.app.R;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbEvent;

public class TmbEventDetailYouTube extends FrameLayout implements ItemView, ImageLoader.OnImageLoadingListener {

    private ImageView mImageView;
    private ImageView mDefaultImageView;
    private String mVideoId;
    
    public TmbEventDetailYouTube(Context context) {
        this(context, null);
    }
    
    public TmbEventDetailYouTube(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TmbEventDetailYouTube(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        inflate(context, R.layout.tmb_event_detail_youtube, this);
        mImageView = (ImageView) findViewById(R.id.imageview);
        mDefaultImageView = (ImageView) findViewById(R.id.image_default);
    }
    
    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // Assumes the bound item's object is a TmbEvent; any other type fails the cast.
        TmbEvent event = (TmbEvent) data.mObject;
        mVideoId = event.utube;
        // With an empty id no load is started, so both image views keep whatever they showed
        // before.
        if (mVideoId.length() > 0) {
            String uri = String.format("http://img.youtube.com/vi/%s/hqdefault.jpg", mVideoId);
            ImageLoader.getInstance(getContext()).displayImage(uri, mImageView,
                    R.drawable.icon_example, mDefaultImageView, this);
        }
    }
    
    @Override
    public Bitmap onLoadingComplete(ImageView imageView, Bitmap bmp) {
        // Hands the loaded bitmap back unchanged.
        return bmp;
    }
    
    @Override
    public void onLoadingFailed(ImageView imageView) {
        // fall back to the lower resolution thumbnail
        if (mVideoId != null && mVideoId.length() > 0) {
            String uri = String.format("http://img.youtube.com/vi/%s/default.jpg", mVideoId);
            // This request passes no listener, unlike the one in bindData.
            ImageLoader.getInstance(imageView.getContext()).displayImage(uri, imageView,
                    R.drawable.icon_example, mDefaultImageView);
        }
    }
}
