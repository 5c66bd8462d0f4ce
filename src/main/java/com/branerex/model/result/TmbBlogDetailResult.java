/*
 * Parses a single-blog page. The superclass classifies the status, then elem.blog becomes `mBlog`
 * and elem.ads the ad list. The nested `Factory` lets `TmbOnePageResult.Factory` build it from
 * cached or remote JSON.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbBlogDetailResult extends TmbOnePageResult {
	
	public static class Factory extends TmbOnePageResult.Factory<TmbBlogDetailResult> {
	
		@Override
		protected TmbBlogDetailResult fromJson(TmbJSON json) {
			return new TmbBlogDetailResult(json);
		}
	}
	
	private TmbBlogDetailResult(TmbJSON json) {
		super(json);
		
		if (json != null) {
			final TmbJSON blogData = json.jsonWithPathString("elem");
			if (blogData != null) {
				mBlog = TmbBlog.blogWithJSON(blogData.jsonWithPathString("blog"));
				mAds = TmbAdUnit.adsWithJson(blogData.jsonWithPathString("ads"));					
			}
		}
	}
	
	@Override
	public boolean isEmpty() {
		return mBlog == null;
	}
	
	/**
	 * Returns null for a position at or past the ad count, e.g. position 2 when two ads were
	 * parsed.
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
