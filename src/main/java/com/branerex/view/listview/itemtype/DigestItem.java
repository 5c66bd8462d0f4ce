/*
 * Row kinds for one list; a constant stored in ItemView.Data.mViewType marks which view each row
 * needs.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum DigestItem implements ItemView.Type
{
    DIGEST,

    AD,

    TITLE,

    EVENT,

    BUTTON,

    BLOG_BUTTON,

    LOCS_BUTTON,

    LOCS_RESTA_BUTTON,

    BLOG,

    LOC,

    LOC_RESTA,

    FOOTER,

    EMPTY;
}
