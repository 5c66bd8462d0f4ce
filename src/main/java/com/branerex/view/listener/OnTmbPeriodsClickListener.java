/*
 * Callback that delivers a whole list of periods in one click.
 */
package com.branerex.view.listener;

import com.branerex.model.TmbPeriod;

import java.util.ArrayList;

public interface OnTmbPeriodsClickListener {
    public void onClick(ArrayList<TmbPeriod> periods);
}
