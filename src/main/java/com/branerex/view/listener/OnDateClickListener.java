/*
 * Single-method callback receiving the Date that was clicked.
 */
package com.branerex.view.listener;

import java.util.Date;

public interface OnDateClickListener {
    public void onClick(Date date);
}
