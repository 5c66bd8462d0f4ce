/*
 * Stores result pages in a SparseArray keyed by page number and expects them to be filled
 * contiguously from 1, so the number of stored pages doubles as the current page number. Per-page
 * count, total and last page are all read from page one and stay -1 until it exists. setResultPage
 * accepts at most one page beyond what is stored and replaces an entry only when its content
 * changed. Changed valid pages are saved: page one always, other pages only when cache-all is set.
 * Call nextPageNumber only while hasNextPage is true.
 */
package com.branerex.model.result;

import android.util.SparseArray;

/**
 * Holds the result pages of a paged query, keyed by page number.
 */
public class TmbResult<RP extends TmbResultPage> {
	/**
	 * Returned by the page-one getters while page one is absent.
	 */
	private static final int NO_ANY_PAGE = -1;
	private static final int NO_NEXT_PAGE = -1;
	private SparseArray<RP> mResultPages = new SparseArray<RP>();
	private boolean mCacheAllPage;
	public void setCacheAllPage(boolean cacheAllPage) {
		mCacheAllPage = cacheAllPage;
	}
	public int getCountPerPage() {
		RP resultPage = getPageOneResultPage();
		return resultPage != null ? resultPage.mCountPerPage : NO_ANY_PAGE;
	}
	public int getCountTotal() {
		RP resultPage = getPageOneResultPage();
		return resultPage != null ? resultPage.mCountTotal : NO_ANY_PAGE;
	}
	public int getLastPage() {
		RP resultPage = getPageOneResultPage();
		return resultPage != null ? resultPage.mPageLast : NO_ANY_PAGE;
	}
	public int getCurrentPageNumber() {
		// Relies on contiguity: with pages 1, 2 and 3 stored this returns 3.
		return mResultPages.size() > 0 ? mResultPages.size() : NO_ANY_PAGE;
	}
	public RP getResultPage(int pageNumber) {
		return mResultPages.get(pageNumber);
	}
	public RP getResultPage(RP resultPage, int defaultPageNumber) {
		// Uses the page's own number when it is valid; otherwise it falls back to the default.
		return getResultPage(TmbResultPage.getPageNumber(resultPage, defaultPageNumber));
	}
	public RP getPageOneResultPage() {
		return mResultPages.get(1);
	}
	public RP getCurrentResultPage() {
		final int pageSize = mResultPages.size();
		if (pageSize > 0)
			return mResultPages.get(pageSize);
		return null;
	}
	public int nextPageNumber() {
		// Throws once the current page is valid and has reached the last page.
		if (!hasNextPage()) throw new IllegalStateException("no next page");
		RP resultPage = getCurrentResultPage();
		int nextPageNumber;
		if (resultPage != null) {
			// A page that is not ok gets retried: with pages 1 and 2 stored and page 2 failed, the
			// next number is 2 again.
			if (resultPage.isOk())
				nextPageNumber = resultPage.mPageNumber + 1;
			else
				nextPageNumber = getCurrentPageNumber();
		} else
			nextPageNumber = 1;
		return nextPageNumber;
	}
	public boolean setResultPage(RP resultPage, int defaultPageNumber) {
		final int pageNumber = TmbResultPage.getPageNumber(resultPage, defaultPageNumber);
		final int pageSize;
		boolean modified = false;
		// With 2 pages stored, page numbers up to 3 are accepted; page 4 is rejected and the
		// method returns false.
		if (pageNumber - 1 <= (pageSize = mResultPages.size())) {
			RP oldResultPage = getResultPage(pageNumber);
			// When both the old and the new page are invalid, only a non-null, non-cache page
			// replaces the old entry, so a cached failure never overwrites a stored one.
			if (isInvalid(oldResultPage) && isInvalid(resultPage)) {
				modified = resultPage != null && !resultPage.mIsCache;
			} else if (!isInvalid(oldResultPage) && isInvalid(resultPage))
				modified = false;
			else if (!isInvalid(oldResultPage) || isInvalid(resultPage)) {
				// Reached when both pages are valid, and then equals decides; when only the new
				// page is valid, the final branch always marks the entry modified.
				modified = (oldResultPage != null) ? !oldResultPage.equals(resultPage) : resultPage != null;
			} else
				modified = true;
			if (modified) {
				if (!isInvalid(resultPage)) {
					// Only valid pages are persisted, even though an invalid page can still be
					// stored in memory below.
					if (resultPage != null && ((mCacheAllPage || pageNumber == 1))) resultPage.save();
				}
			}
			if (modified) mResultPages.put(pageNumber, resultPage);
		}
		return modified;
	}
	public boolean isInvalid(RP resultPage) {
		return resultPage == null || !resultPage.isOk();
	}
	public boolean hasNextPage() {
		final RP currentResultPage = getCurrentResultPage();
		final int lastPage = getLastPage();
		// Also true when nothing is stored or the current page failed, so that a failed load is
		// attempted again.
		return currentResultPage == null || !currentResultPage.isOk() || (currentResultPage.mPageNumber < lastPage);
	}
	public boolean isPageOneExists() {
		return getPageOneResultPage() != null;
	}
	public int size() {
		return mResultPages.size();
	}
	public void clear() {
		mResultPages.clear();
	}
}
