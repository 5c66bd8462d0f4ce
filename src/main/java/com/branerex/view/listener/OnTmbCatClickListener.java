package com.branerex.view.listener;

import com.branerex.model.TmbCat;

/**
 * Handle click event for single tile data.
 *
 */
public interface OnTmbCatClickListener {
	/**
	 * Delivers the category the user tapped.
	 */
	public void onClick(TmbCat cat);
}
