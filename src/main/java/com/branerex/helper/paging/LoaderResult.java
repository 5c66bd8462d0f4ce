/*
 * Lets loaders test whether a result succeeded without knowing its type.
 */
package com.branerex.helper.paging;

public interface LoaderResult {

    public boolean isOk();
}
