/*
 * Static helpers that build loaders: a server-only loader, a cache-then-server chain that shares
 * one url path and factory, and a paging loader from a per-page factory.
 */
package com.branerex.helper.paging;

import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbResultPage;

public class PageLoaderFactory {

    public static <RS extends TmbOnePageResult> PageLoader<RS> serverLoader(String urlPath, TmbOnePageResult.Factory<RS> factory) {

        return new ServerPageLoader<RS>(urlPath, factory);
    }

    public static <RS extends TmbOnePageResult> PageLoader<RS> cacheServerLoader(String urlPath, TmbOnePageResult.Factory<RS> factory) {

        CachePageLoader<RS> cacheLoader = new CachePageLoader<RS>(urlPath, factory);
        ServerPageLoader<RS> serverLoader = new ServerPageLoader<RS>(urlPath, factory);

        // The cache loader goes first, so its ok result reaches the listener before the server
        // loader starts.
        return new CombinedPageLoader<RS>(cacheLoader, serverLoader);
    }

    public static <RP extends TmbResultPage> PagingLoader<RP> pagingLoader(PageLoader.Factory<RP> factory) {

        return new PagingLoader<RP>(factory);
    }
}
