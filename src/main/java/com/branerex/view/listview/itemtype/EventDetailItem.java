/*
 * Row kinds for one list, tagging ItemView.Data.mViewType; TmbBlockButton's layout preview binds
 * BUTTON. Reordering the constants changes their ordinal values.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum EventDetailItem implements ItemView.Type
{
    AD,

    BANNER,

    ACTIONBAR,

    PERIOD,

    FEE,

    ORGANIZER,

    CONTACT,

    YOUTUBE,

    DETAIL,

    TITLE,

    EVENT,

    BUTTON,

    BLOG_BUTTON,

    LOCS_BUTTON,

    LOCS_RESTA_BUTTON,

    CATS,

    FOOTER,

    SMALL_FOOTER,

    VIDEO,

    BLOG,

    LOC,

    LOC_RESTA;
}
