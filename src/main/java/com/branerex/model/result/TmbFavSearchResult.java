/*
 * Parses a favourite-search page in the same shape as a blog detail. The superclass records the
 * status, then elem.blog becomes `mBlog` and elem.ads the ad list. The result counts as empty only
 * when no blog was parsed.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbFavSearchResult extends TmbOnePageResult {
	
	public static class Factory extends TmbOnePageResult.Factory<TmbFavSearchResult> {
	
		@Override
		protected TmbFavSearchResult fromJson(TmbJSON json) {
			return new TmbFavSearchResult(json);
		}
	}
	
	private TmbFavSearchResult(TmbJSON json) {
		super(json);
		
		if (json != null) {
			final TmbJSON favSearchData = json.jsonWithPathString("elem");
			if (favSearchData != null) {
				mBlog = TmbBlog.blogWithJSON(favSearchData.jsonWithPathString("blog"));
				mAds = TmbAdUnit.adsWithJson(favSearchData.jsonWithPathString("ads"));					
			}
		}
	}
	
	/**
	 * Ads alone do not make the result non-empty.
	 */
	@Override
	public boolean isEmpty() {
		return mBlog == null;
	}
	
	/**
	 * Returns null for a position at or past the ad count, e.g. 0 when no ads were parsed.
	 */
	public TmbAdUnit getAd(int position) {
		if (position < mAds.size()) {
			return mAds.get(position);
		}
		return null;
	}
	
	public TmbBlog mBlog;
	private List<TmbAdUnit> mAds = Collections.emptyList();
}
