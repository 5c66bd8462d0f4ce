// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth, not served by any registry here).
package com.google.android.gms.auth.api;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Entry point of Google Sign-In. Without Play services nobody is ever signed in: silent sign-in
 * answers SIGN_IN_REQUIRED, and the interactive sign-in screen (SignInHubActivity) closes at once
 * with SIGN_IN_FAILED.
 */
public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {

        @NonNull
        @Override
        public Intent getSignInIntent(@NonNull GoogleApiClient client) {
            return SignInHubActivity.intent(client);
        }

        @NonNull
        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(@NonNull GoogleApiClient client) {
            return PendingResults.immediatePendingResult(
                    new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }

        @NonNull
        @Override
        public PendingResult<Status> signOut(@NonNull GoogleApiClient client) {
            // Reports SUCCESS at once and clears nothing, since no account is ever held.
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }

        @Nullable
        @Override
        public GoogleSignInResult getSignInResultFromIntent(@Nullable Intent data) {
            if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS_CODE)) {
                return null;
            }
            // Only the status code extra is read, so the result never carries an account, even
            // when the code means success.
            int code = data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return new GoogleSignInResult(null, new Status(code));
        }
    };

    private Auth() {
    }
}
