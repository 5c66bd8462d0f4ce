/*
 * Wraps Google Sign-In for one FragmentActivity and reports results to two listeners. The login
 * listener receives a server auth code after an interactive sign-in, and the token listener is
 * given an empty token when sign-in or the connection fails. The activity must forward onCreate,
 * onStart and onActivityResult, and onCreate has to come first because it builds the client every
 * other call uses. login stores the listener and starts the sign-in activity; the result comes
 * back through onActivityResult and handleSignInResult dispatches it. onStart runs a silent
 * sign-in only when no interactive login is pending.
 */
package com.branerex.manager.network;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.branerex.util.TmbLogger;

public class GoogleApiClientHelper implements GoogleApiClient.OnConnectionFailedListener {

    private static final TmbLogger sLogger = TmbLogger.getInstance(GoogleApiClientHelper.class.getSimpleName());

    private final static boolean DEBUG = false;

    private static final String WEBAPP_CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    private static final String WEBAPP_SCOPE = "oauth2:server:client_id:" + WEBAPP_CLIENT_ID + ":api_scope:https://www.googleapis.com/auth/plus.login";

    public interface OnGoogleLoginListener {
        void onGoogleLoginOk(final String authCode);

        void onGoogleLoginFailed();
    }

    public interface OnGoogleTokenListener {
        void onGoogleTokenChanged(String token);
    }

    /**
     * Holds the most recently constructed helper; each constructor overwrites it, so
     * getCurrentHelper returns the newest one.
     */
    private static GoogleApiClientHelper currentHelper = null;

    private GoogleApiClient mGoogleApiClient = null;
    private FragmentActivity mActivity;
    /**
     * Has to be assigned before a failure is reported, since it is called without a null check.
     */
    public OnGoogleTokenListener mOnGoogleTokenListener;

    private int mLoginRequestCode = 0;
    /**
     * Non-null only between login and the handling of its result, and it also serves as the
     * "sign-in clicked" flag.
     */
    private OnGoogleLoginListener mOnGoogleLoginListener;

    public GoogleApiClientHelper(FragmentActivity activity, final int aLoginRequestCode) {
        currentHelper = this;

        mActivity = activity;
        mLoginRequestCode = aLoginRequestCode;
    }

    public void onCreate() {
        debug("onCreate");

        // requestServerAuthCode with the web client id is what lets getServerAuthCode return a
        // code in handleLogin.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .requestServerAuthCode(WEBAPP_CLIENT_ID)
                .build();

        // enableAutoManage ties connect and disconnect to the activity lifecycle and routes
        // unresolved connection errors to onConnectionFailed here.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .enableAutoManage(mActivity, this)
                .build();
    }

    public void onStart() {
        debug("onStart");

        // Skipped while an interactive login is in flight, so its result is not handled twice.
        if (!isSignInClicked()) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            sLogger.debug("OptionalPendingResult isDone: %s", opr.isDone());
            // A cached result is handled at once; otherwise the callback handles it when the
            // silent sign-in finishes.
            if (opr.isDone()) {
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult result) {
                        handleSignInResult(result);
                    }
                });
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
        // Results for other request codes belong to the activity and are ignored here.
        if (requestCode == mLoginRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A cancel or a missing result just clears the pending login, and the login listener
            // is called with neither ok nor failed.
            if (result == null || result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                resetSignInState();
            } else {
                handleSignInResult(result);
            }
        }
    }

    private static void debug(final String aStr) {
        sLogger.debug(aStr);
    }

    public static GoogleApiClientHelper getCurrentHelper() {
        return currentHelper;
    }

    public void login(OnGoogleLoginListener aListener) {
        debug("to login");
        if (mGoogleApiClient != null) {
            mOnGoogleLoginListener = aListener;
            // If onCreate has not run yet, the call is ignored and the listener is not stored.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mActivity.startActivityForResult(signInIntent, mLoginRequestCode);
        }
    }

    public void logout() {
        debug("to logout");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The sign-out outcome is only logged; no listener is notified.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status != null) {
                                sLogger.debug("logout onResult, status: %s, message: %s",
                                        CommonStatusCodes.getStatusCodeString(status.getStatusCode()),
                                        status.getStatusMessage());
                            }
                        }
                    }
            );
        }
    }

    private void resetSignInState() {
        sLogger.debug("resetSignInState()");
        mOnGoogleLoginListener = null;
    }

    private boolean isSignInClicked() {
        return mOnGoogleLoginListener != null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        sLogger.debug("onConnectionFailed, result: %s", connectionResult);
        mOnGoogleTokenListener.onGoogleTokenChanged("");
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            sLogger.debug("GoogleSignIn - handleSignInResult, success: %s, result status: %s", result.isSuccess(), result.getStatus());

            handleLogin(result);
            handleTokenChanged(result);
        }
    }

    private void handleLogin(GoogleSignInResult result) {

        if (mOnGoogleLoginListener == null) {
            return;
        }

        GoogleSignInAccount acct = result.getSignInAccount();

        // A failure or a missing account goes to onGoogleLoginFailed; a success passes the server
        // auth code, with null turned into "".
        if (!result.isSuccess() || acct == null) {
            mOnGoogleLoginListener.onGoogleLoginFailed();
        } else {
            String authCode = acct.getServerAuthCode();
            sLogger.debug("GoogleSignIn - handleLogin, authCode received: %s", authCode != null);
            if (authCode == null) authCode = "";
            mOnGoogleLoginListener.onGoogleLoginOk(authCode);
        }

        // Clearing the listener makes each login answer exactly once and lets onStart resume
        // silent sign-in.
        resetSignInState();
    }

    private void handleTokenChanged(GoogleSignInResult result) {
        // Sends an empty token for an unsuccessful result or one without an account, except when
        // the status code is 7, in which case the token listener is not called.
        if (result.getStatus().getStatusCode() != 7 && (!result.isSuccess() || result.getSignInAccount() == null)) {
            mOnGoogleTokenListener.onGoogleTokenChanged("");
        }
    }
}
