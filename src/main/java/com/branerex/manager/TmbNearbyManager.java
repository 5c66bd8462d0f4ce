/*
 * Keeps a count of search results near the device's current location. start either queries at once
 * when a fix is ready or starts the shared LocManager, whose ready callback stops it and then
 * queries. The query is a count-only nearby search built by createNearbySearch around the fix. A
 * successful reply stores the count and position and reports the count to the listener set by
 * start, until onStop clears it. getNowNearby returns the last count with the current position, or
 * null when permission, GPS availability or a fix is lacking.
 */
package com.branerex.manager;

import android.content.Context;

import com.branerex.common.TmbApp;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbSearch;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.model.util.GPS;
import com.branerex.model.util.LocManager;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.PermissionUtils;
import com.branerex.util.TmbLogger;

public class TmbNearbyManager {

	/**
	 * Receives the total after each successful nearby query.
	 */
	public interface OnNowNearbyUpdatedListener {
		void onNearbyUpdated(int nearbyCount);
	}
	
	public static class NowNearby {
		public int count;
		public GPS gps;
	}
	
	private static TmbNearbyManager sInstance;
	private static final TmbLogger sLogger = TmbLogger.getInstance(TmbNearbyManager.class.getSimpleName());
	
	private Context mContext;
	private LocManager mLocManager;
	private TmbConnectionHelper mTmbConnectionHelper;
	private OnNowNearbyUpdatedListener mOnNowNearbyUpdatedListener;
	/**
	 * Stays -1 until the first successful reply, so getNowNearby can report -1 as its count.
	 */
	private int mNearbyCount = -1;
	/**
	 * Last known position, NotFound until a fix or reply sets it. isGpsOk requires it to be found.
	 */
	private GPS mGps = GPS.NotFound;
	
	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor passes it to LocManager.
	 */
	final LocManager.OnLocReadyListener mOnLocReadyListener = new LocManager.OnLocReadyListener() {

		@Override
		public void onLocReady(Double lat, Double lng) {
			// Updates stop after a fix, so each start that has to wait leads to one query.
			mLocManager.stop();
			updateNowNearby();
		}

	};
	
	private TmbNearbyManager(Context context) {
		mContext = context;
		mTmbConnectionHelper = TmbConnectionHelper.getInstance();
		mLocManager = LocManager.getSharedManager(mContext, false, mOnLocReadyListener);
	}
	
	public static TmbNearbyManager getInstance() {
		if (sInstance == null) {
			sInstance = new TmbNearbyManager(TmbApp.get());
		}
		return sInstance;
	}
	
	public void onStop() {
		mLocManager.stop();
		mOnNowNearbyUpdatedListener = null;
	}
	
	public void start(OnNowNearbyUpdatedListener l) {
		mOnNowNearbyUpdatedListener = l;
		// If a fix already exists, the query runs now; otherwise it waits for onLocReady.
		if (mLocManager.isGPSReady()) {
			updateNowNearby();
		}
		else {
			mLocManager.start();
		}
	}
	
	private void updateNowNearby() {
		sLogger.debug("updateNowNearby(...)");
		if (isGpsOk()) {
			final TmbSearch search = createNearbySearch();
			if (search == null) {
				return;
			}
			// Only the total is requested; the parsed page's mCountTotal becomes the count.
			search.countOnly();
			
			mTmbConnectionHelper.requestGet(search.getApiPathWithQuery(), new TmbConnection.TmbConnectionListener() {
				
				@Override
				public void connectionDidFinishWithData(TmbConnection conn, TmbJSON json, String data) {
					if (json != null && json.isStatusOk()) {
						String requestURLString = conn.absoluteURLString();
						
						TmbResultResultPage searchResult = 
								new TmbResultResultPage.Factory().fromRemote(requestURLString, json);
						sLogger.debug("searchResult: %s)", searchResult);
						
						int nearbyCount =  searchResult.mCountTotal;
						mNearbyCount = nearbyCount;
						// Stored without the 0 and 2500 arguments; getNearbyGps replaces it with
						// that form whenever a fix is ready.
						mGps = new GPS(mLocManager.lat, mLocManager.lng);
						sLogger.debug("nearbyCount: %s", mNearbyCount);
						
						if (mOnNowNearbyUpdatedListener != null) {
							mOnNowNearbyUpdatedListener.onNearbyUpdated(nearbyCount);
						}
					}
					else {
						sLogger.warn("a not valid json was received");
					}
				}

				@Override
				public void connectionDidFailWithError(TmbConnection conn, String errorMessage, int code) {
					// do nothing
				}

			});
		}
	}
	
	public NowNearby getNowNearby() {
		if (isGpsOk()) {
			NowNearby nearby = new NowNearby();
			nearby.count = mNearbyCount;
			nearby.gps = getNearbyGps();
			return nearby;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Refreshes mGps from the live fix when one is ready, otherwise returns the stored value.
	 * Because isGpsOk calls this, checking also updates mGps.
	 */
	private GPS getNearbyGps() {
		if (mLocManager.isGPSReady()) {
			mGps = new GPS(mLocManager.lat, mLocManager.lng, 0, 2500);
		}
		return mGps;
	}
	
	public TmbSearch createNearbySearch() {
		if (isGpsOk()) {
			TmbSearch search = TmbSearch.searchNowNearby();
			GPS gps = getNearbyGps();
			double lat = gps.lat;
			double lng = gps.lng;
			// ll carries the formatted centre and r the radius as decimal text, for example "2500"
			// when the position was set here with a ready fix.
			search.getQueryMap().put("ll", GPS.formatLatLng(lat, lng));
			search.getQueryMap().put("r", Integer.toString(gps.radius));
			return search;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Short-circuit order: permission first, then GPS availability, and only then is the position
	 * looked up.
	 */
	private boolean isGpsOk() {
		return PermissionUtils.checkGPSProviderPermission(mContext) &&
				mLocManager.isGPSAvailable() &&
				!getNearbyGps().isNotFound();
	}
	
}
