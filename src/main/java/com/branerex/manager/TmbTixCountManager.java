/*
 * Keeps the total number of tickets in non-past ticket groups on the first ticket page, and shows
 * it on badge drawables. Every drawable comes from one shared CountState, so setting its count
 * changes what each of them draws. Registered drawables are invalidated on the UI thread only when
 * the count actually changes. The count is first loaded from the cached page 1 on a worker thread
 * when the single instance is created, and it can be refreshed from any page-1 result.
 */
package com.branerex.manager;

import android.content.res.Resources;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.result.TmbTixGroupResultPage;
import com.branerex.util.TmbLogger;
import com.branerex.view.drawable.TmbTixCountDrawable;

import java.util.ArrayList;
import java.util.List;

public class TmbTixCountManager {

	private static TmbTixCountManager sInstance;
	
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());

	private int mCount;
	private TmbTixCountDrawable.CountState mCountState;
	private List<TmbTixCountDrawable> mDrawables;
	
	private TmbTixCountManager() {
		Resources r = TmbApp.get().getResources();
		int redColor = r.getColor(R.color.err_red);
		int whiteColor = r.getColor(R.color.white);
		// Shared badge state with a red circle and white text. It starts at 0 because mCount has
		// not been set yet.
		mCountState = new TmbTixCountDrawable.CountState(null);
		mCountState.setCircleColor(redColor);
		mCountState.setTextColor(whiteColor);
		mCountState.setCount(mCount);
		mDrawables = new ArrayList<TmbTixCountDrawable>();
		// The load is asynchronous, so the count stays 0 until the worker finishes.
		updateTixCountFromCache();
	}
	
	public static TmbTixCountManager getInstance() {
		if (sInstance == null) {
			sInstance = new TmbTixCountManager();
		}
		return sInstance;
	}
	
	public static TmbTixCountDrawable newTixCountDrawable() {
		// Each drawable shares mCountState, but it is only invalidated after
		// registerTixCountDrawable.
		return (TmbTixCountDrawable) getInstance().mCountState.newDrawable();
	}
	
	// reads the cached first tix page on a worker thread
	public void updateTixCountFromCache() {
		BaseActivity.runOnWorkerThread(new Runnable() {
			public void run() {
				TmbUrl url = new TmbUrl(TmbUrl.Screen.TIX);
				url.getQueryMap().put("page", "1");
				String apiPathWithQuery = url.getApiPathWithQuery();
				if (apiPathWithQuery != null) {
					String requestURLString = TmbConnection.getAbsoluteURL(apiPathWithQuery);
					TmbTixGroupResultPage resultPage = new TmbTixGroupResultPage.Factory().fromCache(requestURLString);
					// Any page number other than 1 means no usable cached first page, and the
					// count drops to 0 unless it is already 0.
					if (resultPage.mPageNumber == 1) {
						updateTixCountFromResultPage(resultPage);
					}
					else {
						if (mCount != 0) {
							mCount = 0;
							updateUiIfNeed();
						}
					}
				}
			}
		});
	}
	
	public void updateTixCountFromResultPage(TmbTixGroupResultPage resultPage) {
		// Other pages are ignored so they cannot replace the first-page total.
		if (resultPage.mPageNumber == 1) {
			mCount = 0;
			for (TmbTixGroup tixGroup : resultPage.mObjects) {
				if (!tixGroup.is_past) {
					// For example, upcoming groups with 2 and 3 tickets plus a past group with 5
					// give a count of 5.
					mCount += tixGroup.cnt_tix;
				}
			}
			updateUiIfNeed();
		}
	}
	
	private void updateUiIfNeed() {
		// The UI update is posted only when setCount reports a change.
		if (mCountState.setCount(mCount)) {
			BaseActivity.runOnUiThreadStatic(mUpdateUi);
		}
	}
	
	private Runnable mUpdateUi = new Runnable() {
		public void run() {
			for (TmbTixCountDrawable d : mDrawables) {
				d.invalidateSelf();
			}
		}
	};
	
	public void registerTixCountDrawable(TmbTixCountDrawable d) {
		mLogger.debug("registerTixCountDrawable()");
		// Null and duplicates are skipped, so each drawable is invalidated once per change.
		if (d != null && !mDrawables.contains(d)) {
			mDrawables.add(d);
		}
	}
	
	public void unregisterTixCountDrawable(TmbTixCountDrawable d) {
		mLogger.debug("unregisterTixCountDrawable()");
		if (d != null) {
			// Unregistering stops invalidation and drops the list's reference to the drawable.
			mDrawables.remove(d);
		}
	}
	
}
