/*
 * Parses a digest page with four sections under elem: events, blogs, locations and a second
 * location list under "locs_resta", plus ads. Each section starts as an immutable empty list and
 * is replaced only when its key is present, so the getters never return null. The ad helpers look
 * ads up by list index or by each ad's pos field, or exclude one pos.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.util.TmbJSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TmbDigestResult
	extends TmbOnePageResult {
	
	public static class Factory extends TmbOnePageResult.Factory<TmbDigestResult> {
		@Override
		protected TmbDigestResult fromJson(TmbJSON json) {
			return new TmbDigestResult(json);
		}
	}
	
	private TmbDigestResult(TmbJSON json) {
		super(json);
		
		TmbApp.get();
		
		if (json != null) {
			TmbJSON digestData =  json.jsonWithPathString("elem");
			if (digestData != null) {
				TmbJSON eventsData = digestData.jsonWithPathString("evs");
				
				if (eventsData != null) {
					mTmbEvents = TmbEvent.eventsWithJSON(eventsData);
				}
									
				TmbJSON j = digestData.jsonWithPathString("blogs");
				if (j != null) {
					mTmbBlogs = TmbBlog.blogsWithJSON(j);	
				}	
								
				j = digestData.jsonWithPathString("locs");
				if (j != null) {
					mTmbLocs = TmbLoc.locsWithJSON(j);					
				}
				
				TmbJSON restaJson = digestData.jsonWithPathString("locs_resta");
				if (restaJson != null) {					
					mTmbLocsResta = TmbLoc.locsWithJSON(restaJson);					
				}
				
				mAds = TmbAdUnit.adsWithJson(digestData.jsonWithPathString("ads"));
			}
		}
	}
	
	/**
	 * A page with ads but no events, blogs or locations still counts as empty, because ads are not
	 * checked.
	 */
	@Override
	public boolean isEmpty() {
		// True only when every section is empty.
		return mTmbEvents.isEmpty() && mTmbBlogs.isEmpty() && mTmbLocs.isEmpty() && mTmbLocsResta.isEmpty();
	}
	
	/**
	 * Index-based lookup: returns null at or past the ad count, e.g. index 3 with three ads.
	 */
	public TmbAdUnit getAd(int position) {
		if (position < mAds.size()) {
			return mAds.get(position);
		}
		return null;
	}
	
	/**
	 * Returns the first ad whose pos matches. With ads at pos 3, 5 and 3, asking for 3 gives the
	 * first of them, and asking for 4 gives null.
	 */
	public TmbAdUnit getAdByPos(int pos) {
		if (mAds.isEmpty()) {
			return null;
		} else {
			for (TmbAdUnit j : mAds) {
				if (j.pos == pos) {
					return j;
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns null, not an empty list, when there are no ads, so callers must check for null.
	 * Otherwise a new list keeps the order of every ad whose pos differs, e.g. pos 1, 2, 1 without
	 * 1 gives the single ad at pos 2.
	 */
	public List<TmbAdUnit> getAdsWithoutPos(int pos) {
		if (mAds.isEmpty()) {
			return null;
		} else {
			List<TmbAdUnit> adsWithoutPos = new ArrayList<TmbAdUnit>();
			for (int i = 0; i < mAds.size(); i++) {
				if (mAds.get(i).pos != pos) {
					adsWithoutPos.add(mAds.get(i));
				}
			}
			return adsWithoutPos;
		}
	}
	
	/**
	 * The getters below hand out the stored lists directly. When a section was absent, that list
	 * is the immutable empty list, and adding to it throws.
	 */
	public List<TmbBlog> getTmbBlogs() {
		return mTmbBlogs;
	}
	
	public List<TmbEvent> getTmbEvents() {
		return mTmbEvents;
	}

	public List<TmbLoc> getTmbLocs() {
    	return mTmbLocs;
    }

	public List<TmbLoc> getTmbLocsResta() {
    	return mTmbLocsResta;
    }
	
	private List<TmbAdUnit> mAds = Collections.emptyList();
	private List<TmbEvent> mTmbEvents = Collections.emptyList();
	private List<TmbLoc> mTmbLocs = Collections.emptyList();	
	private List<TmbLoc> mTmbLocsResta = Collections.emptyList();	
	private List<TmbBlog> mTmbBlogs = Collections.emptyList();
}
