/*
 * Three row kinds, PAGE, LOADING and RETRY, used as ItemView.Data.mViewType values.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum PageListItem implements ItemView.Type
{
    PAGE,

    LOADING,

    RETRY;
}
