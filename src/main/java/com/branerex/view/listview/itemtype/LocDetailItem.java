/*
 * Row kinds kept in ItemView.Data.mViewType; every name except ADDR and REPORT also appears in
 * EventDetailItem, but these are distinct values that never compare equal to those.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum LocDetailItem implements ItemView.Type
{
    AD,

    BANNER,

    ACTIONBAR,

    PERIOD,

    ADDR,

    REPORT,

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

    VIDEO,

    BLOG,

    LOC,

    LOC_RESTA;
}
