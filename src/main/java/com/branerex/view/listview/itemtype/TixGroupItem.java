/*
 * Four row kinds used as ItemView.Data.mViewType for one list's rows.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum TixGroupItem implements ItemView.Type
{
    TITLE,

    TIX_GROUP,

    LOADING,

    RETRY;
}
