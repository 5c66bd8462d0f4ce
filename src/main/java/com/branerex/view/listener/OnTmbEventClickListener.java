package com.branerex.view.listener;

import com.branerex.model.obj.TmbEvent;

/**
 * Handle click event for single tile data.
 * 
 */
public interface OnTmbEventClickListener {
	/**
	 * Delivers the event the user tapped.
	 */
	public void onClick(TmbEvent event);
}
