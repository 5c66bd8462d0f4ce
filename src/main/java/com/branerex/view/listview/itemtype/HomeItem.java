package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

/**
 * Row kinds for one list; each constant is set as ItemView.Data.mViewType so the row gets its
 * view.
 */
public enum HomeItem implements ItemView.Type
{
    AD,

    BUTTON,

    WEEK,

    TIMELINE,

    CATS,

    /**
     * COVERS view.
     */
    COVERS,

    SECTION,

    EVENT,

    KEYWORD,

    LOADING,

    RETRY;
}
