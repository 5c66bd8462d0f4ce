package com.branerex.view.listener;

import com.branerex.view.listview.listitem.ItemView;

/**
 * Handle click event for single tile data.
 *
 */
public interface OnTmbTixGroupItemViewClickListener {
    /**
     * Delivers the data of the tapped ticket group item.
     */
    public void onClick(ItemView.Data data);
}
