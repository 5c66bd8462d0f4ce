// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base, not served by any registry here).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to Google Play services. connect() asks GoogleApiAvailability: with Play services
 * missing (always, here) the registered failure listeners hear onConnectionFailed with that code
 * on the main thread; otherwise the connection callbacks hear onConnected. An auto-managed client
 * (Builder.enableAutoManage) connects by itself once built.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;

    GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != CONNECTING) {
                    return;
                }
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
                if (code == ConnectionResult.SUCCESS) {
                    mState = CONNECTED;
                    for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    mState = DISCONNECTED;
                    ConnectionResult result = new ConnectionResult(code, null,
                            "Google Play services are not available on this device.");
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mFailedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }

    public void unregisterConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
        mConnectionCallbacks.remove(listener);
    }

    public void unregisterConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
        private boolean mAutoManage;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder(@NonNull Context context, @NonNull ConnectionCallbacks connectedListener,
                @NonNull OnConnectionFailedListener connectionFailedListener) {
            this(context);
            addConnectionCallbacks(connectedListener);
            addOnConnectionFailedListener(connectionFailedListener);
        }

        /** Names an API the client is for; the stand-in's answer is the same for every API. */
        @NonNull
        public Builder addApi(@NonNull Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            // The api is ignored in this stub, unlike the library's builder, which records each
            // added API for the client to connect to.
            return this;
        }

        @NonNull
        public <O extends Api.ApiOptions.HasOptions> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            return this;
        }

        @NonNull
        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        @NonNull
        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /** The client connects by itself once built; failures go to unresolvedConnectionFailedListener. */
        @NonNull
        public Builder enableAutoManage(@NonNull FragmentActivity fragmentActivity,
                @Nullable OnConnectionFailedListener unresolvedConnectionFailedListener) {
            // The activity is ignored in this stub, and build() connects the client once; the
            // library ties an auto-managed client to the activity's lifecycle, connecting it in
            // onStart and disconnecting it in onStop.
            mAutoManage = true;
            if (unresolvedConnectionFailedListener != null) {
                mFailedListeners.add(unresolvedConnectionFailedListener);
            }
            return this;
        }

        @NonNull
        public GoogleApiClient build() {
            // This stub builds a client even when addApi was never called, unlike the library's
            // build(), which throws then.
            GoogleApiClient client = new GoogleApiClient(this);
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }
}
