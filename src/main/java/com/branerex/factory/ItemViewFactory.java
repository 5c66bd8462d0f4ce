package com.branerex.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.view.listview.listitem.ItemView;

/**
 * Inflates the row view for a list item type. The default picks the layouts of
 * view.listview.listitem.ItemViewFactory.
 */
public class ItemViewFactory {

    public View inflateViewFromType(ItemView.Type type, LayoutInflater inflater, ViewGroup parent) {
        // The full package name is needed because the simple name refers to this class.
        return com.branerex.view.listview.listitem.ItemViewFactory.inflateViewFromType(type, inflater, parent);
    }

    /**
     * Holds the factory the list adapters use; it starts as the default one.
     */
    public static class Instance {
        /**
         * Never null, unlike FragmentFactory; TmbMainAppConfig.init replaces it with another
         * default instance.
         */
        private static ItemViewFactory sInstance = new ItemViewFactory();

        public static void set(ItemViewFactory aInstance) {
            sInstance = aInstance;
        }

        public static ItemViewFactory get() {
            return sInstance;
        }
    }
}
