/*
 * Base class for single-page results. The constructor classifies the JSON as NULL when none is
 * given, ERROR when its status is not ok (keeping the error text), or OK. The nested `Factory`
 * builds subclass instances from cached JSON looked up by url or from remote JSON, and stamps the
 * url, JSON and cache flag after construction. Subclasses define what counts as empty.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.helper.paging.LoaderResult;
import com.branerex.model.util.TmbJSON;

public abstract class TmbOnePageResult
	implements LoaderResult {
		
	public static enum Status {
		NULL, ERROR, OK
	}
	
	/**
	 * With a null `json`, `mJson` stays null and `mErrorMessage` stays "".
	 */
	protected TmbOnePageResult(TmbJSON json) {
		
		if (json != null) {
			mJson = json;
			
			if (json.isStatusOk()) {
				mStatus = Status.OK;
			} else {
				mStatus = Status.ERROR;
				mErrorMessage = json.errorString();
			}
		} else {
			mStatus = Status.NULL;
		}
	}
	
	/**
	 * from cache or from web
	 */
	public static abstract class Factory<R extends TmbOnePageResult> {
		
		/**
		 * Without an application instance no cache lookup happens, so `fromJson` receives null and
		 * the result has status NULL. A result object is still returned, never null.
		 */
		public R fromCache(String url) {
			final TmbApp app = TmbApp.get();
			
			TmbJSON json = null;
			if (app != null) {
				json = TmbJSON.jsonWithJSONString(URLCacheOpenHelper.getInstance().select(url));
			}
			
			final R result = fromJson(json);
			// These assignments run after the subclass constructor, so they override whatever the
			// constructor stored.
			result.mAbsoluteUrl = url;
			result.mJson = json;
			result.mIsCache = true;
			return result;
		}
		
		public R fromRemote(String url, TmbJSON json) {
			final R result = fromJson(json);
			result.mAbsoluteUrl = url;
			result.mJson = json;
			result.mIsCache = false;
			return result;
		}
		
		protected abstract R fromJson(TmbJSON json);
	}

	/**
	 * no JSONObject
	 * 
	 */
	public boolean isNull() {
		return mStatus == Status.NULL;
	}

	/**
	 * has JSONObject but server error / content error
	 * 
	 */
	public boolean isError() {
		return mStatus == Status.ERROR;
	}

	/**
	 * everything should be good!
	 * 
	 */
	@Override
	public boolean isOk() {
		return mStatus == Status.OK;
	}
	
	public abstract boolean isEmpty();
	
	public String mAbsoluteUrl = "";
	public TmbJSON mJson = null;
	public boolean mIsCache = false;
	public Status mStatus = Status.NULL;
	public String mErrorMessage = "";
}
