// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth, not served by any registry here).
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

/** A signed-in Google account. The stand-in never signs anyone in, so none is ever made. */
public final class GoogleSignInAccount {

    private final String mServerAuthCode;

    private GoogleSignInAccount(String serverAuthCode) {
        mServerAuthCode = serverAuthCode;
    }

    @Nullable
    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
