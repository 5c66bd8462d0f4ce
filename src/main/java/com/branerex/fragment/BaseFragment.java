/*
 * Supplies the shared lifecycle for the app's screens. Every instance gets a numbered set of
 * loggers, and in onAttach it reads its TmbUrl, title and a one-shot transition message from the
 * arguments. It hands the host activity, toolbar and menu to the TmbActionBarManager singleton at
 * attach, view creation, menu preparation and view destruction. Subclasses must supply
 * defaultTmbUrl, which is used when no URL came in the arguments, and may override softInputMode
 * and shouldAutoTrackPageViewOnStart. The tmbUrl query map carries the current page: the paging
 * helpers write and read it, and trackPageView reports the URL through TmbGATracker. mActivity is
 * set in onAttach and cleared in onDetach.
 */
package com.branerex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.factory.MenuFactory;
import com.branerex.foundation.R;
import com.branerex.manager.TmbActionBarManager;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;
import com.branerex.util.AppUtils;
import com.branerex.util.TmbLogger;
import com.branerex.view.TmbToolbar;

/**
 * Base fragment
 * 
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Page value that getPage returns when there is no URL or when its "page" query value does not
     * parse as an int.
     */
    protected static final int NO_PAGING = 0;

    public static final String KEY_TMB_URL = "tmb_url";
    protected static final String KEY_TITLE = "title";

    public static final String PATH_LANG = "/lang";
    public static final String PATH_CAL_ALERT = "/cal_alert";
    public static final String PATH_CAL_EXPORT = "/cal_export";
    public static final String PATH_MAIL = "/mail";

    /**
     * Shared counter that gives each instance a distinct mId in creation order. The id is appended
     * to the class's simple name for the logger tags, so the fourth fragment created would log as,
     * for example, ImageViewerFragment3.
     */
    private static int sID = 0;

    private int mId;

    protected TmbLogger mLogger;

    private TmbLogger mLifecycleLogger;

    protected TmbLogger mEventLogger;
    protected TmbLogger mActionLogger;
    protected TmbLogger mVariableLogger;

    protected TmbUrl tmbUrl = null;

    private String mTitle = "";
    /**
     * Message taken from the "trans" argument. onViewCreated passes it to the activity once and
     * then empties it, so a later view recreation does not send it again.
     */
    private String mTransMsg = "";
    protected BaseActivity mActivity;

    protected TmbToolbar mToolbar;

    protected BaseFragment() {
        mId = sID++;
        mLogger = TmbLogger.getInstance(getClass().getSimpleName() + mId);
        mLifecycleLogger = TmbLogger.getInstance("lifecycle", getClass().getSimpleName() + mId);
        mEventLogger = TmbLogger.getInstance("event", getClass().getSimpleName() + mId);
        mActionLogger = TmbLogger.getInstance("action", getClass().getSimpleName() + mId);
        mVariableLogger = TmbLogger.getInstance("variable", getClass().getSimpleName() + mId);

        mLifecycleLogger.debug("<init>()");
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mLifecycleLogger.debug("finalize()");
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Public flags that mirror the lifecycle. They are set in onStart, onResume and onViewCreated
     * and cleared in onStop, onPause and onDestroyView respectively.
     */
    public boolean mOnStarted;
    public boolean mOnResumed;
    public boolean mOnViewCreated;

    // <editor-fold defaultstate="collapsed" desc="Life Cycle Methods">
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLifecycleLogger.debug("onAttach()");

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) getActivity();

        Bundle argument = getArguments();
        if (argument != null) {
            if (argument.containsKey(KEY_TMB_URL)) {
                tmbUrl = (TmbUrl) argument.getSerializable(KEY_TMB_URL);
            }

            // getString with a default keeps the current value when the key is absent.
            mTitle = argument.getString(KEY_TITLE, mTitle);
            mTransMsg = argument.getString("trans", mTransMsg);
        }

        // A URL from the arguments takes precedence. The subclass default is used only when no URL
        // was passed or the passed URL was null.
        if (tmbUrl == null) {
            tmbUrl = defaultTmbUrl();
        }

        TmbActionBarManager.Instance.get().onAttach(context,this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleLogger.debug("onCreate()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLifecycleLogger.debug("onViewCreated()");

        mOnViewCreated = true;

        // Before onAttach or after onDetach there is no activity, so the window, toolbar and
        // transition-message steps are all skipped.
        if (mActivity == null) {
            return;
        }

        int softInputMode = softInputMode();
        // Only change the window's input mode when a mode is requested and it differs
        if (softInputMode != 0 && softInputMode != mActivity.getWindow().getAttributes().softInputMode) {
            mActivity.getWindow().setSoftInputMode(softInputMode);
        }

        // The toolbar stays null when the layout has no R.id.tmbToolbar view, and it is still
        // passed to the manager.
        if (view != null) {
            mToolbar = (TmbToolbar) view.findViewById(R.id.tmbToolbar);
        }

        TmbActionBarManager.Instance.get().onViewCreated(mActivity,this,mToolbar);

        if (!mTransMsg.isEmpty()) {
            mActivity.onTransitionMessage(mTransMsg);
            mTransMsg = "";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLifecycleLogger.debug("onActivityCreated()");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mLifecycleLogger.debug("onViewStateRestored()");
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleLogger.debug("onStart()");

        mOnStarted = true;

        // Subclasses that return false here must call trackPageView themselves if the screen
        // should be reported.
        if (shouldAutoTrackPageViewOnStart()) {
            trackPageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mLifecycleLogger.debug("onResume()");

        mOnResumed = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mLifecycleLogger.debug("onCreateOptionsMenu()");

        // -1 is the factory's answer for "no menu", and in that case nothing is inflated.
        int menuRes = MenuFactory.Instance.get().getMenuRes(this);
        if (menuRes != -1) {
            inflater.inflate(menuRes, menu);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mLifecycleLogger.debug("onPrepareOptionsMenu()");

        TmbActionBarManager.Instance.get().onPrepareOptionsMenu(this,menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLifecycleLogger.debug("onPause()");

        mOnResumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLifecycleLogger.debug("onSaveInstanceState()");
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleLogger.debug("onStop()");

        mOnStarted = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLifecycleLogger.debug("onDestroyView()");

        mOnViewCreated = false;

        // Hides any keyboard still open for this screen. The manager gets the toolbar before the
        // reference is cleared, so it receives the same instance that onViewCreated gave it.
        AppUtils.hideSoftKeyboard(mActivity);

        TmbActionBarManager.Instance.get().onDestroyView(this,mToolbar);
        mToolbar = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLifecycleLogger.debug("onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLifecycleLogger.debug("onDetach()");
        // Once mActivity is cleared, isResettingBackStack returns false and the subclasses' null
        // checks skip any work that needs the activity.
        mActivity = null;
    }
    // </editor-fold>


    public TmbUrl getTmbUrl() {
        return tmbUrl;
    }

    public TmbToolbar getTmbToolbar() {
        return this.mToolbar;
    }

    public static TmbToolbar getTmbToolbarStatic() {
        // Looks up whichever fragment the activity reports as current. Returns null when that
        // fragment is not a BaseFragment or has no toolbar.
        Fragment fragment = BaseActivity.currentFragmentStatic();
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).getTmbToolbar();
        }

        return null;
    }

    // For manually trackPageView
    protected boolean shouldAutoTrackPageViewOnStart() {
        return true;
    }

    /**
     * The default requests SOFT_INPUT_ADJUST_NOTHING. Return 0 to leave the window's input mode
     * untouched.
     */
    protected int softInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    public void trackPageView() {
        // Page views are not reported while the activity is resetting its back stack.
        if (isResettingBackStack()) {
            return;
        }

        TmbGATracker.trackPageView(tmbUrl);
    }

    /**
     * Return true if back key is consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mLifecycleLogger.debug("onLowMemory()");
    }

    protected abstract TmbUrl defaultTmbUrl();


    //<editor-fold desc="misc">

    protected boolean isResettingBackStack() {
        return mActivity != null && mActivity.isResettingBackStack;
    }

    //</editor-fold>

    //<editor-fold desc="paging">

    protected void onPagingHelperLoadPage(int page) {
        if (tmbUrl != null) {
            tmbUrl.getQueryMap().put("page", Integer.toString(page));
        }
        // Page 1 is not reported here; the first view is reported in onStart when auto tracking is
        // on. Loading page 3, for example, stores "3" and reports one page view.
        if (page > 1) {
            trackPageView();
        }
    }

    protected void setPage(int page) {
        if (tmbUrl == null) {
            return;
        }
        tmbUrl.getQueryMap().put("page", Integer.toString(page));
    }

    protected int getCurrentPage() {
        return getPage(tmbUrl);
    }

    /**
     * Reads the "page" query value: "3" gives 3, while a missing value or text such as "abc" fails
     * to parse and leaves NO_PAGING.
     */
    protected static int getPage(TmbUrl tmbUrl) {
        if (tmbUrl == null) {
            return NO_PAGING;
        }
        String pageStr = tmbUrl.getQueryMap().get("page");
        int page = NO_PAGING;
        try {
            page = Integer.parseInt(pageStr);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }

        return page;
    }

    /**
     * Drops the ref and ref_pos query values and the URL fragment, so a URL reused after switching
     * tabs no longer carries them.
     */
    public void resetTmbUrlWhenSwitchTab() {
        if (tmbUrl != null) {
            tmbUrl.getQueryMap().remove("ref");
            tmbUrl.getQueryMap().remove("ref_pos");
            tmbUrl.urlFragmentString = null;
        }
    }

    //</editor-fold>
}
