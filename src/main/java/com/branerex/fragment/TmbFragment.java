/*
 * Abstract fragment base with overridable hooks: requestPopup and refreshBanner only write a debug
 * log entry, and onDrawerOpened does nothing.
 */
package com.branerex.fragment;

import android.os.Bundle;

public abstract class TmbFragment extends BaseFragment {

    public void requestPopup() {
        mEventLogger.debug("requestPopup()");
    }

    public void refreshBanner() {
        mEventLogger.debug("requestPopup()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void onDrawerOpened() {
    }

}
