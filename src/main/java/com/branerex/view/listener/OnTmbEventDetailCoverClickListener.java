package com.branerex.view.listener;

import android.view.View;

import com.branerex.model.obj.TmbObj;

/**
 * Handle click event for single tile data.
 *
 */
public interface OnTmbEventDetailCoverClickListener {
	/**
	 * Gives the tapped view and its position along with the object.
	 */
	public void onClick(View view, int position, TmbObj obj);
}
