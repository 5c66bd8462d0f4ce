/*
 * Generic item-click callback giving the view, the position and the item's data of type D.
 */
package com.branerex.view.listener;

import android.view.View;

public interface TmbOnItemClickListener<D> {
    public void onItemClick(final View view, int position, D data);
}
