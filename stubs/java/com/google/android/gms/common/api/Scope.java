// Stand-in for com.google.android.gms.common.api.Scope (play-services-basement, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** An OAuth 2.0 scope. */
public final class Scope {

    private final String mScopeUri;

    public Scope(@NonNull String scopeUri) {
        // Unlike the library, this accepts an empty scopeUri.
        mScopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && mScopeUri.equals(((Scope) o).mScopeUri);
    }

    @Override
    public int hashCode() {
        return mScopeUri.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return mScopeUri;
    }
}
