/*
 * Parses an event detail page. Under elem, "ev" becomes the event, "blogs" and "digests" become
 * lists, "loc" a single location, and "ads" the ad list. Missing keys leave the event and the
 * location null and the lists as immutable empty lists. Emptiness depends only on whether an event
 * was parsed.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbDigest;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbEventDetailResult extends TmbOnePageResult {
	
	public static class Factory extends TmbOnePageResult.Factory<TmbEventDetailResult> {
	
		@Override
		protected TmbEventDetailResult fromJson(TmbJSON json) {
			return new TmbEventDetailResult(json);
		}
	}
	
	/**
	 * Each key is read independently, so a missing event does not stop the blogs, digests,
	 * location or ads from being filled.
	 */
	private TmbEventDetailResult(TmbJSON json) {
		super(json);
		
		TmbApp.get();
		
		if (json != null) {
			TmbJSON tmbEventJson =  json.jsonWithPathString("elem");
			if (tmbEventJson != null) {
				TmbJSON eventData = tmbEventJson.jsonWithPathString("ev");
				if (eventData != null) {
					mEvent = TmbEvent.eventWithJSON(eventData);	
				}
				TmbJSON j = tmbEventJson.jsonWithPathString("blogs");
				if (j != null) {
					mTmbBlogs = TmbBlog.blogsWithJSON(j);		
				}				
				
				j = tmbEventJson.jsonWithPathString("digests");
				if (j != null) {
					mTmbDigests = TmbDigest.digestsWithJSON(j);	
				}				
												
				j = tmbEventJson.jsonWithPathString("loc");
				if (j != null) {
					mLoc = TmbLoc.locWithJSON(j);					
				}				
				
				mAds = TmbAdUnit.adsWithJson(tmbEventJson.jsonWithPathString("ads"));	
			}
		}
	}
	
	@Override
	public boolean isEmpty() {
		return mEvent == null;
	}
	
	/**
	 * Returns null for a position at or past the ad count.
	 */
	public TmbAdUnit getAd(int position) {
		if (position < mAds.size()) {
			return mAds.get(position);
		}
		return null;
	}
	
	public TmbEvent mEvent;
	private List<TmbAdUnit> mAds = Collections.emptyList();
	private List<TmbBlog> mTmbBlogs = Collections.emptyList();	
	private List<TmbDigest> mTmbDigests = Collections.emptyList();	
	public TmbLoc mLoc;

	public List<TmbBlog> getTmbBlogs() {
    	return mTmbBlogs;
    }

	/**
	 * Returns the digests parsed from "digests", or the immutable empty list when that key was
	 * absent.
	 */
	public List<TmbDigest> getTmbDigest() {
    	return mTmbDigests;
    }	

	
}
