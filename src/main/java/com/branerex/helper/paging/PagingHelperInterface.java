/*
 * Lets callers reload page one and redraw using only this interface.
 */
package com.branerex.helper.paging;

public interface PagingHelperInterface {

    void reloadPageOneAndRefreshUi();
}
