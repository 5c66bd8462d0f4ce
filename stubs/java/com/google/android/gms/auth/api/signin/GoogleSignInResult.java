// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth, not served by any registry here).
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** The outcome of a sign-in: a status and, on success, the account. */
public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount mSignInAccount;
    private final Status mStatus;

    public GoogleSignInResult(@Nullable GoogleSignInAccount signInAccount, @NonNull Status status) {
        mSignInAccount = signInAccount;
        mStatus = status;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return mStatus;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    @Nullable
    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
