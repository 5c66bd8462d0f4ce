/*
 * Holds a single row kind, TIX, to tag ItemView.Data.mViewType.
 */
package com.branerex.view.listview.itemtype;

import com.branerex.view.listview.listitem.ItemView;

public enum EventDetailTixItem implements ItemView.Type
{
    TIX;
}
