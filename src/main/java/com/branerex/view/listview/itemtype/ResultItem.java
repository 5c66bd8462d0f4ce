/*
 * Row kinds for one list, kept in ItemView.Data.mViewType; TmbBeautifulEventItem's layout preview
 * tags its sample event with EVENT. Ordinals follow declaration order.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum ResultItem implements ItemView.Type
{
    AD,

    HK_MOVIE_AD,

    /**
     * COVERS view.
     */
    COVERS,

    /**
     * COVERS view with an orange line.
     */
    COVERS_ORANGE_LINE,

    EVENT,

    EVENT_BEAUTIFUL,

    LOC,

    BLOG,

    TITLE,

    LOADING,

    RETRY,

    LOADING_NO_PADDING,

    RETRY_NO_PADDING,

    DIGEST,

    EMPTY;
}
