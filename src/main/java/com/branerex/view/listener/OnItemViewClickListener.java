/*
 * Callback that receives only the clicked item view, without position or data.
 */
package com.branerex.view.listener;

import android.view.View;

public interface OnItemViewClickListener {
    public void onItemViewClick(final View view);
}
