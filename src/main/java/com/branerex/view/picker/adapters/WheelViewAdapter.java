package com.branerex.view.picker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
	void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a pure view (that user can fill in the content) and inflate if needed
     * @param cachedView the old view to reuse.
     * @param parent the parent that this view will eventually be attached to.
     * @return a pure view.
     */
	View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Get a View that displays the data at the specified position in the data set. You can either
	 * create a View manually or inflate it from an XML layout file.
	 * @param index the position of the item whose view we want.
     * @param cachedView the old view to reuse.
     * @param parent the parent that this view will eventually be attached to.
	 * @return a View corresponding to the data at the specified position.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * @return the number of the views that will be shown
     */
	int getItemsCount();

}
