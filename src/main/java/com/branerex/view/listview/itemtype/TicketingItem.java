/*
 * A single row kind, ITEM, to tag ItemView.Data.mViewType values.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum TicketingItem implements ItemView.Type
{
    ITEM;
}
