package com.branerex.factory;

import androidx.fragment.app.Fragment;

import com.branerex.enums.WebViewFragmentMode;
import com.branerex.model.TmbUrl;

/**
 * Makes the in-app web page fragments.
 */
public interface WebViewFragmentFactory {

    Fragment fragmentWithUrl(String url);

    Fragment fragmentWithUrlAndTitle(TmbUrl tmbUrl, String title, boolean pushForLink, WebViewFragmentMode mode);

    /**
     * Holds the app's factory; get returns null until set is called (TmbMainAppConfig.init).
     */
    class Instance {
        private static WebViewFragmentFactory sInstance;

        /**
         * A later call replaces the factory for every caller of get, including callers already
         * running.
         */
        public static void set(WebViewFragmentFactory aInstance) {
            sInstance = aInstance;
        }

        /**
         * Callers get null until set has run, and must allow for it.
         */
        public static WebViewFragmentFactory get() {
            return sInstance;
        }
    }
}
