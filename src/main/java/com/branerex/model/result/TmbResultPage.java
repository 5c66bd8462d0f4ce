package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.helper.paging.LoaderResult;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

/**
 * 
 * Tmb Result with paging apply this one. in order to make thing simpler, we just parse the list of the objects here. In order to let
 * <code>Result</code> compiles to the caller, the caller needs to cast to correct class to know the correct type. Because the paging
 * id <code>int</code> only.
 * 
 */
public abstract class TmbResultPage<O> extends TmbOnePageResult implements LoaderResult {
	/**
	 * These stay 0 when "elem" is missing, which makes isOk false.
	 */
	public int mCountPerPage = 0;
	public int mCountTotal = 0;
	public int mPageNumber = 0;
	public int mPageLast = 0;
	public List<O> mObjects = Collections.emptyList();
	public String mObjectsString = "";
	protected TmbResultPage(TmbJSON json) {
		super(json);
		if (json != null) {
			TmbJSON elem = json.jsonWithPathString("elem");
			if (elem != null) {
				mCountPerPage = elem.integerWithPathString("cnt_per_page");
				mCountTotal = elem.integerWithPathString("cnt_total");
				mPageNumber = elem.integerWithPathString("page");
				mPageLast = elem.integerWithPathString("page_last");
				// Subclasses' parsing hooks run here, before their own constructors, so they must
				// not rely on subclass fields.
				mObjects = newObjectsFromJson(elem);
				mObjectsString = newObjectsStringFromJson(elem);
			}
		}
	}
	protected abstract List<O> newObjectsFromJson(TmbJSON json);
	/**
	 * Convert json that contains list of the object to string. The purpose of having the string is just to compare whether the
	 * result page has changed or not in <code>equals</code>. We will treat two result page to be equal if both result page has the
	 * same object string, the same counts, the same page number and the same last page.
	 * 
	 * @param json
	 *            json that contains list of the objects
	 * @return <code>String</code> representation of the data in json.
	 */
	protected abstract String newObjectsStringFromJson(TmbJSON json);
	@Override
	public boolean isEmpty() {
		return mObjects.isEmpty();
	}
	public boolean hasNextPage() {
		return mPageNumber < mPageLast;
	}
	public boolean save() {
		// Pages loaded from the cache are not written back; the JSON is stored under its absolute
		// URL, replacing any earlier copy.
		if (!mIsCache) {
			final TmbApp myapp = TmbApp.get();
			if (mJson != null && myapp != null) {
				final String absoluteUrl = mAbsoluteUrl;
				final String jsonString = mJson.toString();
				URLCacheOpenHelper.getInstance().replace(absoluteUrl, jsonString);
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean isOk() {
		// only the page one can have the 0 object.
		return mCountPerPage > 0 && mCountTotal >= 0 && mPageNumber > 0 && mPageLast > 0 && (mObjects.size() > 0 || mPageNumber == 1);
	}
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o instanceof TmbResultPage<?>) {
			TmbResultPage<?> resultPage = (TmbResultPage<?>) o;
			return resultPage.mObjectsString.equals(mObjectsString) && resultPage.mCountPerPage == mCountPerPage
					&& resultPage.mCountTotal == mCountTotal && resultPage.mPageNumber == mPageNumber
					&& resultPage.mPageLast == mPageLast;
		}
		return false;
	}
	public static int getPageNumber(TmbResultPage resultPage, final int defaultPageNumber) {
		// An invalid page carries no reliable page number, so the caller's default is used.
		return resultPage != null && resultPage.isOk() ? resultPage.mPageNumber : defaultPageNumber;
	}
	public static abstract class Factory<RP extends TmbResultPage> extends TmbOnePageResult.Factory<RP> {}
}
