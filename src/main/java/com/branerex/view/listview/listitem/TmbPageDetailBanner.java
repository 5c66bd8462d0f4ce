/*
 * Header row of a page detail screen. bindData shows a TmbUsr's first picture as the thumbnail,
 * its second as the banner, its name as the title and its star count as the rating. Parallax comes
 * from onScrolled, which the owner must call with scroll deltas, and from a TmbHeaderBannerHelper
 * created in onFinishInflate and told when the view attaches and detaches. An overlay effect on
 * the row is switched off at each bind and switched back on only once the banner image has loaded.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.helper.view.TmbHeaderBannerHelper;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbPic;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.AppUtils;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbOnScrollListener;
import com.branerex.view.listview.adapter.AdapterUtils;
import com.branerex.view.listview.itemtype.PageDetailItem;

import java.util.List;

public class TmbPageDetailBanner extends RelativeLayout implements ItemView,
		TmbOnScrollListener {

	private ImageView mBanner;
	private ImageView mDefaultBanner;
	private ImageView mThumbnail;
	private ImageView mDefaultThumbnail;
	private TextView mTitle;
	private RatingBar mRatingBar;

	/**
	 * Created in onFinishInflate; the attach and detach callbacks call it, so inflation must
	 * finish before the view is attached.
	 */
	private TmbHeaderBannerHelper mBannerHelper;

	public TmbPageDetailBanner(Context context) {
		this(context, null);
	}

	public TmbPageDetailBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbPageDetailBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mBanner = (ImageView) findViewById(R.id.page_detail_banner_image);
		mDefaultBanner = (ImageView) findViewById(R.id.page_detail_banner_image_default);
		mThumbnail = (ImageView) findViewById(R.id.page_detail_banner_thumbnail);
		mDefaultThumbnail = (ImageView) findViewById(R.id.page_detail_banner_thumbnail_default);
		mTitle = (TextView) findViewById(R.id.page_detail_banner_title);
		mRatingBar = (RatingBar) findViewById(R.id.page_detail_banner_ratingBar);

		// Worked example for the helper's arguments: on a 1080 by 1920 px screen with a 168 px
		// action bar, the first size is 540 + 168 = 708 and the second is 1920.
		Context context = getContext();
		mBannerHelper = new TmbHeaderBannerHelper(this, mBanner,
				(AppUtils.getScreenWidthInPx(context) / 2) + AppUtils.getActionBarSize(context), AppUtils.getScreenHeightInPx(context));

		if (isInEditMode())
			bindData(new Data(PageDetailItem.BANNER, TmbUsr.usrForTesting(),
					null), null);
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
	public void bindData(Data data, OnItemViewClickListener listener) {
		TmbUsr usr = (TmbUsr) data.mObject;

		// Index 0 is the thumbnail and index 1 the banner. Missing entries become empty URLs; for
		// example, a user with one picture gets a thumbnail URL and an empty banner URL.
		List<TmbPic> pics = usr.pics;
		String thumbnail = pics.size() >= 1 ? pics.get(0).imageURL() : "";
		String banner = pics.size() >= 2 ? pics.get(1).imageURL() : "";
		String title = usr.name;
		float rating = (float) usr.cnt_star;

		ImageLoader.displayImage(thumbnail, mThumbnail,
				R.drawable.default_image_2, mDefaultThumbnail);

		// The overlay stays off until the banner's completion callback below turns it back on. A
		// failed banner load leaves it off.
		AdapterUtils.setOverlayEffectEnabled(this, false);

		ImageLoader.displayImage(banner, mBanner,
				R.drawable.default_image_2, mDefaultBanner,
				new ImageLoader.OnImageLoadingListener() {
					@Override
					public void onLoadingFailed(ImageView imageView) {
					}

					@Override
					public Bitmap onLoadingComplete(ImageView imageView,
							Bitmap loadedImage) {
						AdapterUtils.setOverlayEffectEnabled(
								TmbPageDetailBanner.this, true);
						return loadedImage;
					}
				});

		mTitle.setText(title);
		mRatingBar.setRating(rating);
	}

	@Override
	public void onScrolled(View view, int x, int y, int dx, int dy) {
		// The current translation is read back from mBanner each time, so this class keeps no
		// scroll state of its own.
		final int height = mBanner.getMeasuredHeight();
		final float translationY = mBanner.getTranslationY();

		// Each scroll step moves the banner by half of that step, so the moves add up to half the
		// total scroll, which gives the parallax. The result is clamped to the range 0 to half
		// its height.
		float newTranslation = translationY + (dy / 2.0f);
		// Example: height 400, current translation 190 and dy 30 give 205, which is clamped to
		// 200. A value that clamping leaves unchanged skips setTranslationY.
		float maxTranslationY = height / 2.0f;
		if (newTranslation > maxTranslationY) {
			newTranslation = maxTranslationY;
		} else if (newTranslation < 0.0f) {
			newTranslation = 0.0f;
		}

		if (newTranslation != translationY) {
			mBanner.setTranslationY(newTranslation);
		}
	}
}
