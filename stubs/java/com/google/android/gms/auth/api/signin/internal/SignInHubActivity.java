// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (play-services-auth's sign-in
// screen, not served by any registry here). Needs its <activity> entry in the app manifest.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The screen Auth.GoogleSignInApi.getSignInIntent opens. There is no Google account to pick
 * without Play services, so it closes at once and answers SIGN_IN_FAILED.
 */
public class SignInHubActivity extends Activity {

    /** Extra of the answer: the sign-in status code. */
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.STATUS_CODE";

    @NonNull
    public static Intent intent(@NonNull GoogleApiClient client) {
        // Explicit, in the app's own package, like the library's sign-in intent.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(clientPackage(client), SignInHubActivity.class.getName());
    }

    private static String clientPackage(GoogleApiClient client) {
        return client.getContext().getPackageName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED,
                new Intent().putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        finish();
    }
}
