/*
 * A list item that shows a video's thumbnail and opens the video when tapped. bindData stores the
 * video id from the bound TmbObj and asks ImageLoader for the high-quality thumbnail, with this
 * view as the loading listener. If that load fails, onLoadingFailed requests the default-size
 * thumbnail instead. The click handler is set once in onFinishInflate and reads mVideoId when it
 * is tapped, so it acts on the most recent bind.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbMainApp;
import com.branerex.manager.network.ImageLoader;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbObjYouTube extends FrameLayout implements ItemView,
		ImageLoader.OnImageLoadingListener {
	/**
	 * Both formats take the video id as their only %s argument.
	 */
	final private static String YOUTUBE_URL_HD_FORMAT =
			"http://img.youtube.com/vi/%s/hqdefault.jpg";
	final private static String YOUTUBE_URL_DEFAULT_FORMAT =
			"http://img.youtube.com/vi/%s/default.jpg";

	private ImageView mImageView;
	private ImageView mDefaultImageView;
	/**
	 * Starts empty, so taps and load callbacks do nothing before the first bind. An empty id means
	 * "no video" in every method here.
	 */
	private String mVideoId = "";

	public TmbObjYouTube(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TmbObjYouTube(Context context) {
		this(context, null);
	}

	public TmbObjYouTube(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mImageView = (ImageView) findViewById(R.id.tmbobj_youtube_image);
		mDefaultImageView = (ImageView) findViewById(R.id.tmbobj_youtube_image_default);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity activity = BaseActivity.sCurrentActivity;
				// With no current activity or no id the tap is ignored.
				if (activity != null && mVideoId.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + mVideoId));
					// Prefers an installed app that handles the vnd.youtube scheme. If none
					// resolves, it opens the web watch page in an external browser, and the page
					// view is tracked in both cases.
					if (intent.resolveActivity(activity.getPackageManager()) != null) {
						activity.startActivity(intent);
					}
					else {
						TmbMainApp.openExternalBrowser("http://www.youtube.com/watch?v=" + mVideoId);
					}
					TmbGATracker.trackPageView(TmbUrl.Screen.VIDEO.path);
				}
			}
		});

		if (isInEditMode())
			bindData(new Data(EventDetailItem.YOUTUBE,
					TmbEvent.eventForTesting(), null), null);
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener listener) {
		// When utube is empty no image request is made, so the image views keep what an earlier
		// bind gave them.
		mVideoId = ((TmbObj) data.mObject).utube;
		if (mVideoId.length() > 0)
			ImageLoader.displayImage(String.format(YOUTUBE_URL_HD_FORMAT,
					mVideoId), mImageView, R.drawable.default_image_1,
					mDefaultImageView, this);
	}

	@Override
	public void onLoadingFailed(ImageView imageView) {
		// No listener is passed for this fallback, so if the smaller image also fails there is no
		// further retry.
		if (mVideoId.length() > 0)
			ImageLoader.displayImage(String.format(YOUTUBE_URL_DEFAULT_FORMAT,
					mVideoId), imageView, R.drawable.default_image_1,
					mDefaultImageView);
	}

	@Override
	public Bitmap onLoadingComplete(ImageView imageView, Bitmap bitmap) {
		return bitmap;
	}
}
