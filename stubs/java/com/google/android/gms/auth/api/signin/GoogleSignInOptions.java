// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth, not served by any registry here).
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** What a Google sign-in asks for: scopes, e-mail, a server auth code. */
public final class GoogleSignInOptions implements Api.ApiOptions.Optional {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("profile")), false, null);

    private final Set<Scope> mScopes;
    private final boolean mEmailRequested;
    private final String mServerClientId;

    private GoogleSignInOptions(Set<Scope> scopes, boolean emailRequested, String serverClientId) {
        mScopes = Collections.unmodifiableSet(new LinkedHashSet<Scope>(scopes));
        mEmailRequested = emailRequested;
        mServerClientId = serverClientId;
    }

    /**
     * This builder has only scopes, e-mail and a server auth code; the library's also has
     * requestId, requestProfile and requestIdToken.
     */
    public static final class Builder {
        private final Set<Scope> mScopes = new LinkedHashSet<Scope>();
        private boolean mEmailRequested;
        private String mServerClientId;

        public Builder() {
        }

        public Builder(@NonNull GoogleSignInOptions options) {
            mScopes.addAll(options.mScopes);
            mEmailRequested = options.mEmailRequested;
            mServerClientId = options.mServerClientId;
        }

        @NonNull
        public Builder requestScopes(@NonNull Scope scope, @NonNull Scope... scopes) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        @NonNull
        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        @NonNull
        public Builder requestServerAuthCode(@Nullable String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes, mEmailRequested, mServerClientId);
        }
    }
}
