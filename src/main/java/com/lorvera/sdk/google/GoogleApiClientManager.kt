/*
 * Wraps one lazily built GoogleApiClient and reports its state to an optional Listener. connect
 * builds the client on first use, with this object as both the connection and the failure
 * callback. It then either reports an existing connection at once or starts connecting, and the
 * outcome arrives later through the three overridden callbacks. disconnect drops the client, so a
 * later connect builds a fresh one for whatever api it is given.
 */
package com.lorvera.sdk.google

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.lorvera.sdk.utils.debugLog

class GoogleApiClientManager : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private var googleApiClient: GoogleApiClient? = null

	var listener: Listener? = null


	fun connect(context: Context, api: Api<Api.ApiOptions.NoOptions>) {
		// Once built, the client keeps its first api, and later connect calls ignore their api
		// argument until disconnect.
		if (googleApiClient == null) {
			// Create the API client and bind it to an instance variable.
			// We use this instance as the callback for connection and connection
			// failures.
			googleApiClient = GoogleApiClient.Builder(context, this, this).addApi(api).build()
		}

		// While a connection is in progress nothing is called here; the pending result reaches the
		// listener through the callbacks.
		if (googleApiClient!!.isConnected && !googleApiClient!!.isConnecting) {
			listener?.onConnected()
		} else if (!googleApiClient!!.isConnecting) {
			googleApiClient!!.connect()
		}
	}

	fun disconnect() {
		googleApiClient?.let {
			it.unregisterConnectionCallbacks(this)
			it.unregisterConnectionFailedListener(this)
			if (it.isConnected) {
				it.disconnect()
			}
		}
		googleApiClient = null
	}

	override fun onConnected(bundle: Bundle?) {
		debugLog(this, "GoogleApiClient connected.")
		listener?.onConnected()
	}

	override fun onConnectionFailed(connectionResult: ConnectionResult) {
		debugLog(this, "GoogleApiClient failed ${connectionResult.errorCode} ${connectionResult.errorMessage}.")
		listener?.onFailed()
	}

	override fun onConnectionSuspended(cause: Int) {
		debugLog(this, "GoogleApiClient suspended $cause.")
		// A suspension is reported as a failure, because Listener has no separate suspended state.
		listener?.onFailed()
	}


	interface Listener {
		fun onConnected()
		fun onFailed()
	}

}
