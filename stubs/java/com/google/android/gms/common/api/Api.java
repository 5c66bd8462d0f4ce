// Stand-in for com.google.android.gms.common.api.Api (play-services-base, not served by any registry here).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

/** Names one Google Play services API that a GoogleApiClient can be built with. */
public final class Api<O extends Api.ApiOptions> {

    private final String mName;

    public Api(@NonNull String name) {
        mName = name;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    /** Options an API takes when it is added to a client. */
    public interface ApiOptions {

        /** Options that must be given. */
        interface HasOptions extends ApiOptions {
        }

        /** Options that may be left out. */
        interface NotRequiredOptions extends ApiOptions {
        }

        /** Options that may be given or left out. */
        interface Optional extends HasOptions, NotRequiredOptions {
        }

        /** An API without options. */
        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
