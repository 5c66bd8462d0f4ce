/*
 * Three row kinds, TIX, LOADING and RETRY, for ItemView.Data.mViewType.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum TixItem implements ItemView.Type
{
    TIX,

    LOADING,

    RETRY;
}
