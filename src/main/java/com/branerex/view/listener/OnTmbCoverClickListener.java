package com.branerex.view.listener;

import android.view.View;

import com.branerex.model.obj.TmbCover;

/**
 * Handle click event for single tile data.
 * 
 */
public interface OnTmbCoverClickListener {
	/**
	 * Gives the tapped view and its position along with the cover.
	 */
	public void onClick(View view, int position, TmbCover cover);
}
