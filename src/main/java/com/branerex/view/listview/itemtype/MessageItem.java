/*
 * Six row kinds; each one tags ItemView.Data.mViewType for a row.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum MessageItem implements ItemView.Type
{
    BANNER,

    MESSAGE,

    SUB_MESSAGE,

    MORE,

    SUB_MORE,

    RETRY;
}
