package com.branerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.branerex.app.R;
import com.branerex.fragment.welcome.TmbWelcomeFragment;
import com.branerex.fragment.welcome.TmbWlcInterestFragment;
import com.branerex.fragment.welcome.TmbWlcLangFragment;
import com.branerex.fragment.welcome.TmbWlcLoginFragment;
import com.branerex.fragment.welcome.TmbWlcRegionFragment;
import com.branerex.fragment.welcome.TmbWlcTutorialFragment;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.model.obj.TmbUsr;
import com.branerex.value.TmbExtraKey;

/**
 * First-run screens: language, region, interests, then log in or skip; skipping shows the
 * tutorial, which ends with the same choice. The choices are saved by the screens themselves; at
 * the end the app is marked as welcomed and TmbActivity opens (on the login screen when asked).
 */
public class TmbWelcomeActivity extends BaseActivity {

    /** User default set once the welcome screens are done. */
    public static final String KEY_WELCOMED = "/usr/welcomed";

    /**
     * Reads the flag that onWelcomed sets once the welcome screens are done.
     */
    public static boolean isWelcomed(Context context) {
        return TmbUsr.userDefaultsBooleanForKey(context, KEY_WELCOMED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmb_activity_welcome);

        // The region screen lists the cities of the refreshed config.
        TmbMainAppManager.getInstance(this).refreshApp(false);

        // Only on a fresh start; after recreation the fragment manager restores the screen that
        // was showing, so adding the language screen again would stack a second one.
        if (savedInstanceState == null) {
            onFragment(new TmbWlcLangFragment(), true);
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.welcome_content;
    }

    /**
     * Goes on from the screen that is done to the next one.
     */
    public void callNextFragmentBy(TmbWelcomeFragment fragment) {
        Fragment next = null;
        if (fragment instanceof TmbWlcLangFragment) {
            next = new TmbWlcRegionFragment();
        } else if (fragment instanceof TmbWlcRegionFragment) {
            next = new TmbWlcInterestFragment();
        } else if (fragment instanceof TmbWlcInterestFragment) {
            next = new TmbWlcLoginFragment();
        }
        // The login and tutorial screens have no next screen here, so a call from them does
        // nothing; they end through onWelcomed.
        if (next != null) {
            onFragment(next, false);
        }
    }

    /**
     * Log in or skip: from the login screen a skip goes on to the tutorial; otherwise the
     * welcome is over.
     */
    public void onWelcomed(boolean login) {
        // Only a skip from the login screen goes to the tutorial; a skip from the tutorial, or any
        // login, ends the welcome.
        if (!login && currentFragment() instanceof TmbWlcLoginFragment) {
            onFragment(new TmbWlcTutorialFragment(), false);
            return;
        }

        // Set before leaving, so isWelcomed is true from here on.
        TmbUsr.setUserDefaultsBooleanForKey(this, KEY_WELCOMED, true);

        Intent intent = new Intent(this, TmbActivity.class);
        TmbActivity.forwardLink(getIntent(), intent);
        intent.putExtra(TmbExtraKey.EXTRA_LOGIN, login);
        startActivity(intent);
        // Finished so that Back from TmbActivity does not return to the welcome screens.
        finish();
    }
}
