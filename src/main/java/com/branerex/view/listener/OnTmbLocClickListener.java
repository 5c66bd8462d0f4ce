package com.branerex.view.listener;

import com.branerex.model.obj.TmbLoc;

/**
 * Handle click event for single tile data.
 *
 */
public interface OnTmbLocClickListener {
	/**
	 * Delivers the location the user tapped.
	 */
	public void onClick(TmbLoc loc);
}
