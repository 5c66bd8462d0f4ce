/*
 * Drives a login screen: it wires the user name and password fields, a login button and two
 * link-styled text views, then sends credentials through a TmbConnection and reports the result.
 * The host must call onAttach before onViewCreated, because view setup reads mActivity for strings
 * and colours; onDetach asks the activity to reset its post-login fragment. Typed logins and
 * subclass OAuth logins both end in login(TmbUsr). When no private user exists yet, login first
 * joins privately and re-enters itself on success. Only the connection stored in tmbConnection may
 * act on a reply, so replies to a replaced request are ignored.
 */
package com.branerex.helper.frag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.common.TmbAppConfig;
import com.branerex.enums.WebViewFragmentMode;
import com.branerex.factory.WebViewFragmentFactory;
import com.branerex.foundation.R;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;
import com.branerex.view.OKAlertView;

public class TmbLoginFragHelper {
    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbLoginFragHelper.class.getSimpleName());

    /**
     * Set in onAttach. Every callback checks it for null before touching the activity.
     */
    protected BaseActivity mActivity;

    private View loadingView;
    private EditText userNameField;
    private EditText passwordField;
    private TextView mLoginButton;
    private TextView mSignUpView;
    private TextView mAccountRecoverView;

    /**
     * Assigned just before the login request is sent. The loginListener failure paths read it to
     * end an OAuth session.
     */
    private TmbUsr usr;
    /**
     * The current request. Listeners compare the connection they are called with against this
     * field and drop results from any replaced one.
     */
    private TmbConnection tmbConnection;

    private WebViewFragmentFactory mWebViewFragmentFactory;
    /**
     * Copied to usr.org on typed logins, and selects the join URL with org=1.
     */
    private boolean mIsPageManager;

    public TmbLoginFragHelper(@NonNull WebViewFragmentFactory webViewFragmentFactory, boolean isPageManager) {
        this.mWebViewFragmentFactory = webViewFragmentFactory;
        this.mIsPageManager = isPageManager;
    }

    //region <<FRAGMENT LIFE CYCLE>>

    public void onAttach(@NonNull Activity activity) {
        // The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        mActivity = (BaseActivity) activity;
    }

    public void onDetach() {
        if(mActivity != null) {
            // Skipped if onAttach never ran.
            mActivity.resetPostLoginFragment();
        }
    }

    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        loadingView = view.findViewById(R.id.login_loadingView);

        // USER NAME
        userNameField = (EditText) view.findViewById(R.id.userNameField);
        // Both fields re-evaluate the login button on every keystroke, keeping it disabled while
        // either field is empty.
        userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        userNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evnt) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next moves focus to the password. Returning true consumes the action so the
                    // default handling does not also run.
                    passwordField.requestFocus();
                    return true;
                }
                return false;
            }
        });

        //PASSWORD
        passwordField = (EditText) view.findViewById(R.id.passwordField);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evnt) {
                // The Go action submits exactly as the login button does.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loginTmb();
                    return true;
                }
                return false;
            }
        });

        //LOGIN BUTTON
        mLoginButton = (TextView) view.findViewById(R.id.login_loginButton);
        mLoginButton.setOnClickListener(mOnClickListener);
        // Sets the initial button state, since the watchers fire only on later edits.
        refreshLoginButton();

        //SIGN UP LINK
        mSignUpView = (TextView) view.findViewById(R.id.login_signup);
        // makeLinkSpan makes the whole label clickable with the shared listener, which tells the
        // views apart by reference.
        SpannableString span = TmbLoginFragHelper.makeLinkSpan(mActivity.getString(R.string.menu_join), mOnClickListener);
        int highlightColor = mActivity.getResources().getColor(R.color.white);
        // The white colour span covers the full label and overrides the default link colour.
        span.setSpan(new ForegroundColorSpan(highlightColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSignUpView.setText(span);
        // ClickableSpan clicks reach the TextView only when LinkMovementMethod is set.
        mSignUpView.setMovementMethod(LinkMovementMethod.getInstance());

        //ACCOUNT RECOVER LINK
        mAccountRecoverView = (TextView) view.findViewById(R.id.login_account_recover);
        SpannableString acctSpan = TmbLoginFragHelper.makeLinkSpan(mActivity.getResources().getString(R.string.menu_acct_recover), mOnClickListener);
        acctSpan.setSpan(new ForegroundColorSpan(highlightColor), 0, acctSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAccountRecoverView.setText(acctSpan);
        mAccountRecoverView.setMovementMethod(LinkMovementMethod.getInstance());

        // Prefills the fields only when DEBUG_MODE is on and UI_TEST is off. setText fires the
        // watchers, so the button becomes enabled.
        if (TmbAppConfig.DEBUG_MODE && !TmbAppConfig.UI_TEST) {
            userNameField.setText("sample_user");
            passwordField.setText("YOUR_PASSWORD");
        }
    }

    //endregion

    //region <<EVENTS>>

    private void refreshLoginButton() {
        // Checks untrimmed text, so whitespace-only input enables the button. loginTmb then trims
        // it to empty and returns.
        boolean enabled = !userNameField.getText().toString().isEmpty()
                && !passwordField.getText().toString().isEmpty();

        mLoginButton.setEnabled(enabled);
        // A disabled button is drawn at quarter opacity.
        mLoginButton.setAlpha(enabled ? 1 : 0.25f);
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan, so a span click is routed like a view
     * click with the TextView as its argument.
     */
    private static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;
        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }
        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }
    }

    private static SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString( text );
        // The span covers the whole text. INCLUSIVE_EXCLUSIVE makes text inserted at the start
        // join the span.
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * One listener serves the login button and both links, matching the clicked view by reference
     * to the stored fields.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity == null) {
                return;
            }

            if (v == mLoginButton) {
                loginTmb();
            } else if (v == mSignUpView) {
                // Page-manager helpers open the join page with org=1, others the plain join page.
                // The join URL is built with getApiPath and getAppUrlString, while account
                // recovery uses getPath and getAbsUrlString.
                String url = TmbServer.getAppUrlString(TmbUrl.getApiPath(mIsPageManager ? "/join.php?org=1" : "/join.php", null));
                Fragment fragment = mWebViewFragmentFactory.fragmentWithUrl(url);
                mActivity.onFragment(fragment, false);

            } else if (v == mAccountRecoverView) {
                String urlString = TmbServer.getAbsUrlString(TmbUrl.getPath("/account_recover"));
                Fragment fragment = mWebViewFragmentFactory.fragmentWithUrlAndTitle(new TmbUrl(urlString), "" ,false, WebViewFragmentMode.LOGO);
                mActivity.onFragment(fragment, false);

            }
        }
    };

    //endregion

    //region <<LOADING>>

    private void showLoadingView(boolean activityIndicator) {
        // Does nothing if onViewCreated has not run yet.
        if (loadingView == null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        View indicator = loadingView.findViewById(R.id.activityIndicator);
        // The overlay can be shown with or without its spinner, and login always asks for the
        // spinner.
        indicator.setVisibility(activityIndicator ? View.VISIBLE : View.GONE);
    }

    private void hideLoadingView() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    //endregion

    //region <<LOGIN>>

    private TmbConnection.TmbConnectionListener loginListener = new TmbConnection.TmbConnectionListener() {
        // Success needs a non-null result, an OK status and a public user stored afterwards.
        // Anything else takes the failure branch.
        public void connectionDidFinishWithData(TmbConnection tmbConnection, TmbJSON result, String password) {
            if (mActivity == null) {
                return;
            }

            // Drops replies from a connection that a later login replaced.
            if (tmbConnection == TmbLoginFragHelper.this.tmbConnection) {
                if (result != null && result.isStatusOk() && TmbUsr.usrPublic(mActivity) != null) {
                    try {
                        // Keyboard hiding is wrapped in try/catch so an error there cannot stop
                        // the success hand-off.
                        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(userNameField.getWindowToken(), 0);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }

                    // Re-checks mActivity when the runnable runs, because it may have changed
                    // since posting.
                    BaseActivity.runOnUiThreadStatic(new Runnable() {
                        public void run() {
                            if ( mActivity != null ) {
                                mActivity.onLoginExplicitly();
                            }
                        }
                    });
                } else {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed OAuth attempt also signs out of the provider for that
                                // subtype.
                                if (usr != null && usr.isOAuth()){
                                    TmbUsr.logoutOAuth(usr.subtype);
                                }

                                hideLoadingView();
                                // Falls back to the generic login error when the result is null or
                                // its error text is null or empty. For example, a null result
                                // gives "", which shows R.string.err_login.
                                String error = result == null ? "" : result.errorString();
                                if (mActivity != null) {
                                    loginFail(error == null || error.isEmpty() ? mActivity.getResources().getString(R.string.err_login) : error);
                                }
                            }
                        });
                    }
                }
            }
        }

        public void connectionDidFailWithError(TmbConnection tmbConnection, String error, int serverStatus) {
            // Transport errors show the connection alert instead of the login-failure alert.
            if (tmbConnection == TmbLoginFragHelper.this.tmbConnection && mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (usr != null && usr.isOAuth()){
                            TmbUsr.logoutOAuth(usr.subtype);
                        }

                        hideLoadingView();
                        if (mActivity != null ) {
                            OKAlertView.showConnErr(mActivity);
                        }
                    }
                });
            }
        }
    };

    /**
     * Only public users are handled, and a null or non-public usr leaves the screen unchanged. The
     * loading view stays up on success and is hidden only by the failure paths.
     */
    public void login(final TmbUsr usr) {
        sLogger.debug("GoogleSignIn - login");
        if (mActivity == null) {
            return;
        }

        if (usr != null && usr.pub){
            showLoadingView(true);
            // Without a private user, join privately first and then retry the login
            if (TmbUsr.usrPrivate(mActivity) == null){
                sLogger.debug("GoogleSignIn - login 1");
                // Stops any running request before replacing it. Any later reply from it then
                // fails the identity check.
                if (tmbConnection != null) {
                    tmbConnection.stop();
                }

                tmbConnection = new TmbConnection(mActivity, new TmbConnection.TmbConnectionListener() {
                    @Override
                    public void connectionDidFinishWithData(TmbConnection tmbConnection, TmbJSON result, String password) {
                        sLogger.debug("GoogleSignIn - login connectionDidFinishWithData");
                        if (mActivity == null) {
                            return;
                        }

                        // The parameter shadows the field, so the qualified this is needed to
                        // compare against the current request.
                        if (tmbConnection == TmbLoginFragHelper.this.tmbConnection) {
                            if (result != null && result.isStatusOk() && TmbUsr.usrPrivate(mActivity) != null) {
                                sLogger.debug("GoogleSignIn - login connectionDidFinishWithData join private successful");

                                // Re-enters login with the same usr. Since usrPrivate was just
                                // seen non-null, the second pass goes straight to the login
                                // request.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        login(usr);
                                    }
                                });

                                return;
                            } else {
                                sLogger.debug("GoogleSignIn - login connectionDidFinishWithData join private failed");
                                fail();
                            }
                        }
                    }

                    @Override
                    public void connectionDidFailWithError(TmbConnection tmbConnection, String error, int status) {
                        sLogger.debug("GoogleSignIn - login connectionDidFailWithError");
                        if (tmbConnection == TmbLoginFragHelper.this.tmbConnection) {
                            fail();
                        }
                    }

                    // Shared by both join failure paths: it ends OAuth for the passed usr, hides
                    // the loading view and shows the connection alert.
                    private void fail() {
                        sLogger.debug("GoogleSignIn - login fail()");
                        BaseActivity.runOnUiThreadStatic(new Runnable() {
                            public void run() {
                                if (usr != null && usr.isOAuth() ){
                                    TmbUsr.logoutOAuth(usr.subtype);
                                }

                                hideLoadingView();
                                if (mActivity != null) {
                                    OKAlertView.showConnErr(mActivity);
                                }
                            }
                        });
                    }
                });

                sLogger.debug("GoogleSignIn - joinPrivately()");
                tmbConnection.joinPrivately();
                return;
            }

            // Stored only now, so the loginListener failure paths act on the user actually being
            // logged in.
            this.usr = usr;

            if (tmbConnection != null) {
                tmbConnection.stop();
            }

            // The real login request goes through the shared loginListener.
            tmbConnection = new TmbConnection(mActivity, loginListener);
            sLogger.debug("GoogleSignIn - login(usr)");
            tmbConnection.login(usr);
        }
    }

    /**
     * Trims both fields and silently ignores names outside 1–30 characters or passwords outside
     * 1–40. For example, a 41-character password returns with no message.
     */
    private void loginTmb() {
        String userName = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        if ( userName.length() == 0 || userName.length() > 30 || password.length() == 0 || password.length() > 40 ) {
            return;
        }
        // The empty second argument and a password set afterwards form the credentials. login
        // proceeds only if this user has pub set.
        final TmbUsr usr = new TmbUsr(mActivity, userName, "", true);
        usr.org = mIsPageManager;
        usr.setPassword(password);
        this.login(usr);
    }

    private void loginFail(String error) {
        // Shows the server or fallback message passed by the failure branch.
        OKAlertView.showLoginFail(mActivity, error);
    }

    //endregion
}
