/*
 * Builds results from cached data only. The url path is turned into an absolute URL, and the
 * factory reads that entry from the cache on BasePageLoader's background thread.
 */
package com.branerex.helper.paging;

import com.branerex.manager.network.TmbConnection;
import com.branerex.model.result.TmbOnePageResult;

public class CachePageLoader<RS extends TmbOnePageResult> extends BasePageLoader<RS> {
    private String mUrlPath;

    private TmbOnePageResult.Factory<RS> mFactory;

    public CachePageLoader(String urlPath, TmbOnePageResult.Factory<RS> factory) {

        mUrlPath = urlPath;
        mFactory = factory;
    }

    @Override
    protected RS onCreateResult() {
        String absoluteUrl = TmbConnection.getAbsoluteURL(mUrlPath);
        RS result = mFactory.fromCache(absoluteUrl);

        return result;
    }
}
