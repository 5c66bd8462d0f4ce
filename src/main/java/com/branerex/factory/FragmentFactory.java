package com.branerex.factory;

import androidx.fragment.app.Fragment;

import com.branerex.model.TmbPack;

/**
 * Turns a navigation pack into the fragment that shows it; null when no screen fits.
 */
public interface FragmentFactory {

    Fragment getFragmentWithPack(TmbPack pack);

    /**
     * Holds the app's factory; get returns null until set is called (TmbMainAppConfig.init).
     */
    class Instance {
        private static FragmentFactory sInstance;

        public static void set(FragmentFactory aInstance) {
            sInstance = aInstance;
        }

        public static FragmentFactory get() {
            // Callers reached before TmbMainAppConfig.init get null here.
            return sInstance;
        }
    }
}
