/*
 * Adds two OAuth sign-ins to the login helper: a Facebook LoginButton and a Google button. Each
 * produces a token that loginOAuth wraps in a TmbUsr with a provider subtype and passes to the
 * inherited login. This reuses the join-privately step and the connection handling. The activity
 * must be a TmbActivity, because setup and clicks cast it to reach fbCallbackManager and
 * googleHelper. Google results arrive through the OnGoogleLoginListener callbacks and are posted
 * to the UI thread before acting.
 */
package com.branerex.helper.frag;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.factory.WebViewFragmentFactory;
import com.branerex.manager.network.GoogleApiClientHelper;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

import java.util.Arrays;

public class TmbMainLoginFragHelper extends TmbLoginFragHelper implements GoogleApiClientHelper.OnGoogleLoginListener {
    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbMainLoginFragHelper.class.getSimpleName());

    private LoginButton fbLoginButton;
    private View ggLoginButton;

    /**
     * Passes false, so typed logins here never set usr.org and the sign-up link opens the plain
     * join page.
     */
    public TmbMainLoginFragHelper(WebViewFragmentFactory webViewFragmentFactory) {
        super(webViewFragmentFactory, false);
    }

    //region <<FRAGMENT LIFE CYCLE>>

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActivity == null) {
            return;
        }

        fbLoginButton = (LoginButton) view.findViewById(R.id.fbLoginButton);
        // Requests public profile, email and friends permissions for the Facebook login.
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        // Results reach this callback only if the activity forwards its activity results to
        // fbCallbackManager. Cancel and error leave the screen unchanged.
        fbLoginButton.registerCallback(((TmbActivity) mActivity).fbCallbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // subtype 5: Facebook
                loginOAuth(5, loginResult.getAccessToken().getToken());
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException error) {}
        });

        ggLoginButton = view.findViewById(R.id.ggLoginButton);
        // This field shadows the parent's private listener of the same name and reacts only to the
        // Google button.
        ggLoginButton.setOnClickListener(mOnClickListener);
    }

    //endregion

    //region <<EVENTS>>

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity == null) {
                return;
            }
            if (v.getId() == R.id.ggLoginButton) {
                GoogleApiClientHelper googleHelper = ((TmbActivity) mActivity).googleHelper;
                // A tap does nothing when the activity has no googleHelper.
                if (googleHelper != null) {
                    googleHelper.login(TmbMainLoginFragHelper.this);
                }
            }
        }
    };

    //endregion

    //region <<LOGIN>>

    private void loginOAuth(int subtype, String token) {
        sLogger.debug("GoogleSignIn - loginOAuth: " + subtype);
        // Name and password stay empty, and the token set below carries the identity.
        final TmbUsr usr = new TmbUsr(mActivity, "", "", true);
        usr.subtype = subtype;
        usr.setToken(token);
        this.login(usr);
    }

    //endregion

    //region <<OAUTH LOGIN>>

    @Override
    public void onGoogleLoginOk(final String idToken) {
        if (mActivity == null) {
            return;
        }
        // Posts to the UI thread before starting the login, which touches views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sLogger.debug("GoogleSignIn - onGoogleLoginOk");
                // subtype 7: Google
                loginOAuth(7, idToken);
            }
        });
    }

    @Override
    public void onGoogleLoginFailed() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    // Uses the Google-specific error string instead of the server message.
                    OKAlertView.showLoginFail(mActivity, mActivity.getResources().getString(R.string.err_login_google));
                }
            }
        });
    }

    //endregion
}
