// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth, not served by any registry here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Google Sign-In calls; the instance is Auth.GoogleSignInApi. */
public interface GoogleSignInApi {

    @NonNull
    Intent getSignInIntent(@NonNull GoogleApiClient client);

    @NonNull
    OptionalPendingResult<GoogleSignInResult> silentSignIn(@NonNull GoogleApiClient client);

    @NonNull
    PendingResult<Status> signOut(@NonNull GoogleApiClient client);

    /** The result carried by the sign-in screen's answer, or null when data carries none. */
    @Nullable
    GoogleSignInResult getSignInResultFromIntent(@Nullable Intent data);
}
