package com.branerex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.fragment.BaseFragment;
import com.branerex.fragment.dummy.TmbMailFragment;
import com.branerex.fragment.dummy.TmbTelFragment;
import com.branerex.manager.share.EmailShare;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.Lang;
import com.branerex.util.TmbLogger;
import com.branerex.util.ToastMaker;
import com.branerex.view.OKAlertView;

/**
 * Base of the app's activities: keeps the activity in front (sCurrentActivity), runs work on the
 * main or a worker thread, and hosts one stack of fragments in a container: the root fragment
 * with the ones pushed above it on the back stack.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The activity most recently created or resumed; cleared when it is destroyed.
     */
    public static BaseActivity sCurrentActivity;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final String KEY_FRAGMENT_SEQ = "tmb_fragment_seq";
    private static final String TAG_PREFIX = "tmb_fragment_";

    protected TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName());

    /**
     * True while the back stack is being emptied; fragments brought back on the way skip their
     * views and page views.
     */
    public boolean isResettingBackStack = false;

    /**
     * Shown once the user has logged in (onLoginExplicitly); cleared when the login screen
     * closes.
     */
    public Fragment postLoginFragment;

    /**
     * Numbers the fragment tags; tag of the root is kept so findFragmentByIndex(0) finds it.
     */
    private int mFragmentSeq = 0;
    private String mRootTag;

    //region static helpers

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUiThreadStatic(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnWorkerThread(Runnable runnable) {
        AsyncTask.execute(runnable);
    }

    public static Fragment currentFragmentStatic() {
        BaseActivity activity = sCurrentActivity;
        return activity != null ? activity.currentFragment() : null;
    }

    public static void onBackPressStatic() {
        runOnUiThreadStatic(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = sCurrentActivity;
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        });
    }

    //endregion

    //region life cycle

    /**
     * The activity's resources follow the app's language (Lang), not the device's. Contexts made
     * for one locale share their resources, which Lang.setLang may have moved to another locale
     * since: they are set to this one again.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(Lang.currentLocale());
        Context context = newBase.createConfigurationContext(config);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrentActivity = this;
        if (savedInstanceState != null) {
            mFragmentSeq = savedInstanceState.getInt(KEY_FRAGMENT_SEQ, 0);
            mRootTag = savedInstanceState.getString(KEY_FRAGMENT_SEQ + "_root");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sCurrentActivity = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FRAGMENT_SEQ, mFragmentSeq);
        outState.putString(KEY_FRAGMENT_SEQ + "_root", mRootTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sCurrentActivity == this) {
            sCurrentActivity = null;
        }
    }

    //endregion

    //region fragments

    /**
     * The view id of the container the fragments are shown in.
     */
    protected abstract int getFragmentContainerId();

    public Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    /**
     * Number of fragments above the root.
     */
    public int getBackStackEntryCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * 0 is the root fragment, 1 the first one pushed above it, and so on; null past the top.
     */
    public Fragment findFragmentByIndex(int index) {
        FragmentManager fm = getSupportFragmentManager();
        if (index == 0) {
            return mRootTag != null ? fm.findFragmentByTag(mRootTag) : null;
        }
        if (index > 0 && index <= fm.getBackStackEntryCount()) {
            return fm.findFragmentByTag(fm.getBackStackEntryAt(index - 1).getName());
        }
        return null;
    }

    /**
     * Shows the fragment. With clearCurrent the screens shown so far are dropped and it becomes
     * the root; otherwise it is pushed above the current one, and back returns there.
     * Call and mail fragments are actions, not screens: they are carried out instead.
     */
    public void onFragment(Fragment fragment, boolean clearCurrent) {
        if (fragment == null || isFinishing()) {
            return;
        }
        if (handleActionFragment(fragment)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isDestroyed()) {
            return;
        }

        if (clearCurrent) {
            resetBackStack();
        }

        String tag = TAG_PREFIX + (mFragmentSeq++);
        boolean isRoot = currentFragment() == null || clearCurrent;
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(getFragmentContainerId(), fragment, tag);
        if (isRoot) {
            mRootTag = tag;
        } else {
            ft.addToBackStack(tag);
        }
        if (fm.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        executePendingTransactions();
    }

    /**
     * Drops every fragment pushed above the root; false when there was none to drop.
     */
    public boolean resetBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0 || fm.isStateSaved()) {
            return false;
        }
        isResettingBackStack = true;
        try {
            return fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } finally {
            isResettingBackStack = false;
        }
    }

    /**
     * Drops every fragment pushed above the root and shows the root again: brought back while the
     * back stack was reset, it built no view.
     */
    public void backToRoot() {
        Fragment root = findFragmentByIndex(0);
        if (resetBackStack() && root != null) {
            // Apart: within one transaction a detach and an attach of one fragment cancel out.
            getSupportFragmentManager().beginTransaction().detach(root).commitNow();
            getSupportFragmentManager().beginTransaction().attach(root).commitNow();
        }
    }

    /**
     * Pops the top fragment; false when only the root is left.
     */
    public boolean popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0 || fm.isStateSaved()) {
            return false;
        }
        return fm.popBackStackImmediate();
    }

    private void executePendingTransactions() {
        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called from inside another transaction: the commit runs when that one ends.
            mLogger.debug("executePendingTransactions(): %s", e.getMessage());
        }
    }

    /**
     * The current fragment gets the back key first, then the back stack.
     */
    @Override
    public void onBackPressed() {
        Fragment current = currentFragment();
        if (current instanceof BaseFragment && ((BaseFragment) current).onBackPressed()) {
            return;
        }
        if (popFragment()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Up navigation goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes back to the first screen; the base has no home of its own, so it drops the screens
     * above the root.
     */
    public void onHome(boolean clearBackStack) {
        backToRoot();
    }

    private boolean handleActionFragment(Fragment fragment) {
        if (fragment instanceof TmbTelFragment) {
            TmbUrl url = tmbUrlOf(fragment);
            if (url != null && url.originalUrlString != null) {
                final String telNumber = url.originalUrlString.replace("tel:", "").trim();
                if (telNumber.length() > 0) {
                    OKAlertView.showCallTel(this,
                            getString(R.string.opt_call) + ": " + telNumber + " ?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TmbApp.startTelActivity(telNumber);
                                }
                            });
                }
            }
            return true;
        }
        if (fragment instanceof TmbMailFragment) {
            TmbUrl url = tmbUrlOf(fragment);
            Bundle args = fragment.getArguments();
            String email = "";
            if (url != null && url.originalUrlString != null && url.originalUrlString.startsWith("mailto:")) {
                email = url.originalUrlString.replace("mailto:", "").trim();
            }
            String subject = args != null ? args.getString("subject") : null;
            String body = args != null ? args.getString("body") : null;
            EmailShare.shareOnEmail(this, email, subject, body);
            return true;
        }
        return false;
    }

    private static TmbUrl tmbUrlOf(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args != null && args.getSerializable(BaseFragment.KEY_TMB_URL) instanceof TmbUrl) {
            return (TmbUrl) args.getSerializable(BaseFragment.KEY_TMB_URL);
        }
        return null;
    }

    //endregion

    //region login

    /**
     * After a login the user asked for: the login screen closes and the screen waiting for the
     * login, if any, follows.
     */
    public void onLoginExplicitly() {
        // Closing the login screen clears postLoginFragment, so it is taken first.
        Fragment next = postLoginFragment;
        postLoginFragment = null;

        if (!popFragment()) {
            onHome(true);
        }
        if (next != null && next != currentFragment() && !next.isAdded()) {
            onFragment(next, false);
        }
        onLoginStateChanged();
        OKAlertView.showLoginOk(this);
    }

    public void resetPostLoginFragment() {
        postLoginFragment = null;
    }

    /**
     * Called after a log in or log out; subclasses refresh what shows the user.
     */
    public void onLoginStateChanged() {
    }

    //endregion

    //region events

    /**
     * A message a fragment brings with it (argument "trans"), shown once.
     */
    public void onTransitionMessage(String message) {
        if (message != null && message.length() > 0) {
            ToastMaker.show(message);
        }
    }

    public boolean isAppInBackground() {
        return TmbApp.isAppInBackground();
    }

    /**
     * The user picked another language: the screens are built again in it.
     */
    public void onLangChanged() {
        recreate();
    }

    /**
     * The saved city changed.
     */
    public void onCityChanged() {
    }

    //endregion
}
