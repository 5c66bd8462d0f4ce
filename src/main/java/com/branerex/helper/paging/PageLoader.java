/*
 * Contract for the loaders: load starts work and stop ends it. Results, completion and errors go
 * to the single listener set beforehand. Factory builds one loader per page number.
 */
package com.branerex.helper.paging;

import com.branerex.model.result.TmbResultPage;

public interface PageLoader<RS extends LoaderResult> {

    public interface Listener<LR extends LoaderResult> {
        public void onLoaded(LR result);
        public void onCompleted();
        public void onError(String message);
    }

    public interface Factory<RP extends TmbResultPage> {
        PageLoader<RP> create(int pageNumber);
    }

    public void load();

    public void stop();

    public void setListener(Listener<RS> listener);
}
