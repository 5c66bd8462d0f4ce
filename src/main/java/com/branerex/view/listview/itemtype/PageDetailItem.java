/*
 * Seven row kinds; a constant in ItemView.Data.mViewType selects each row's view.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum PageDetailItem implements ItemView.Type
{
    BANNER,

    ACTIONBAR,

    DETAIL,

    CONTACT,

    TITLE,

    EVENT,

    BUTTON;
}
