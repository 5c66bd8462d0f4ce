package com.branerex.view.listener;

import com.branerex.model.obj.TmbLoc;

/**
 * Handle click event for single tile data.
 *
 */
public interface OnTmbReportClickListener {
    /**
     * Delivers the location the user wants to report.
     */
    public void onClick(TmbLoc loc);
}
