/*
 * Shows a banner built from an image described by the ad's config. requestAd creates the banner
 * view, keeps the config and starts an image load with this object as the listener.
 * onLoadingComplete then sizes the view and hands it to the controller; onLoadingFailed reports
 * failure instead. mAdView and mConfig are shared between the request and the callback, so a
 * callback always works on the most recent request's view and config.
 */
package com.branerex.helper.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbAd;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.util.AppUtils;
import com.branerex.util.TmbLogger;
import com.branerex.view.TmbBanner;

public class BranerexWrapper implements TmbAdWrapper, ImageLoader.OnImageLoadingListener {

	private final TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());

	private Context mContext;
	private TmbAdController mAdController;

	private TmbBanner mAdView;
	private TmbAdUnit.Config mConfig;

	public BranerexWrapper(Context context, TmbAdController adController) {
		mContext = context;
		mAdController = adController;
	}

	@Override
	public boolean requestAd(TmbAd ad) {
		mLogger.debug("requestAd()");

		if (ad.isBranerex()) {
			if (ad.isBanner()) {
				mLogger.debug("load banner");

				mAdView = new TmbBanner(mContext);

				mConfig = ad.getConfig();
				// A load starts only when the config exists and both img and url are non-empty;
				// otherwise the method returns false and no callback follows.
				if (mConfig != null && mConfig.img.length() > 0 && mConfig.url.length() > 0) {
					ImageLoader.displayImage(mConfig.img, mAdView.getImageView(), android.R.color.transparent, null,
							this);

					return true;
				}
			} else if (ad.isPopup()) {

			}
		}

		return false;
	}

	@Override
	public void removeAd() {
		mLogger.debug("removeAd()");
	}

	@Override
	public void refreshAd() {
		mLogger.debug("refreshAd()");
	}

	@Override
	public Bitmap onLoadingComplete(ImageView imageView, Bitmap bitmap) {
		// Both fields come from requestAd, so a callback with neither set does nothing beyond
		// returning the bitmap.
		if (mAdView != null && mConfig != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AppUtils.dpToPx(mConfig.w),
					AppUtils.dpToPx(mConfig.h));
			// A configured width of 0 means full screen width in pixels.
			if (mConfig.w == 0) {
				params.width = AppUtils.getScreenWidthInPx(mContext);
			}
			// A height of 0 keeps the image's aspect ratio, e.g. a 600x200 bitmap at width 1080 px
			// gives a ratio of 0.333 and a height of 360 px.
			if (mConfig.h == 0) {
				float hwRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
				params.height = (int) (params.width * hwRatio);
			}

			mAdView.setLayoutParams(params);

			// The controller receives the view before its text and click handler are set.
			mAdController.onBannerLoaded(BranerexWrapper.this, mAdView);

			mAdView.setText(mConfig.txt);
			mAdView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TmbScreenManager.handleUrlString(mConfig.url, false);
				}
			});
		}

		return bitmap;
	}

	@Override
	public void onLoadingFailed(ImageView imageView) {
		// Image failure is reported as an ad failure, so the controller sees this wrapper as
		// unable to load.
		mAdController.onAdFailedToLoad(BranerexWrapper.this);
	}
}
