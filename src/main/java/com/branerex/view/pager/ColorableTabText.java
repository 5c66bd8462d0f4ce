/*
 * Supplies the text colour for the tab at a given position.
 */
package com.branerex.view.pager;

public interface ColorableTabText {
	int getTabTextColor(int position);
}
