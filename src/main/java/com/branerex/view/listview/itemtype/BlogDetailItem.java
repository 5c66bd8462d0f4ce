/*
 * Row kinds for one list; each constant goes into ItemView.Data.mViewType to pick the row's view.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum BlogDetailItem implements ItemView.Type
{
    HEADER,

    POST_TIME,

    POST_TIME_N_AUTHOR,

    YOUTUBE,

    DETAIL,

    AUTHOR,

    AD,

    BLOG,

    TITLE,

    EVENT,

    BUTTON,

    FOOTER;
}
