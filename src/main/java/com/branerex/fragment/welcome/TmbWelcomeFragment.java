/*
 * Base for the welcome-flow screens: each subclass supplies a TmbUrl.Screen, from which this class
 * builds the default TmbUrl and sends a page view to TmbGATracker with the screen's path, and a
 * null screen skips both. mActivity holds the host cast to TmbWelcomeActivity from onAttach until
 * onDetach and is null outside that span.
 */
package com.branerex.fragment.welcome;

import android.content.Context;

import com.branerex.activity.TmbWelcomeActivity;
import com.branerex.fragment.BaseFragment;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;

public abstract class TmbWelcomeFragment extends BaseFragment {

    protected TmbWelcomeActivity mActivity;

    public TmbWelcomeFragment() {
        super();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public TmbUrl defaultTmbUrl() {
        final TmbUrl.Screen screen = getScreen();
        if (screen != null) {
            return new TmbUrl(screen);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (TmbWelcomeActivity) this.getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public final void trackPageView() {
        TmbUrl.Screen screen = getScreen();
        if (screen != null) {
            TmbGATracker.trackPageView(screen.path);
        }
    }

    abstract public TmbUrl.Screen getScreen();

}
