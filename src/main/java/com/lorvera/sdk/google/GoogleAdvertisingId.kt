/*
 * Resolves the Google advertising ID once and caches it in companion-object fields that every
 * caller shares. get hands back a cached value straight away on the caller's thread. Otherwise it
 * starts a worker thread that queries AdvertisingIdClient and stores the result, using a
 * "u"-prefixed timestamp when no ID comes back. On a fresh lookup the callback therefore runs on
 * that worker thread.
 */
package com.lorvera.sdk.google

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference

class GoogleAdvertisingId {
	companion object {
        /**
         * Both fields are written from the worker thread without synchronization; a stored
         * fallback counts as set, so get reuses it.
         */
        var advertisingId: String? = null
        var isLimitAdTrackingEnabled = false
		fun get(context: Context?, callback:(String, Boolean)->Unit) {
			if (advertisingId == null || advertisingId!!.isEmpty()) {
				context?.let {
					GoogleAdvertisingId().fetchAdvertisingId(it, callback)
				}?: errorLog(this, "No Context to get Google Advertising ID!!")
			} else {
				callback(advertisingId!!, isLimitAdTrackingEnabled)
			}
		}
	}

	private fun fetchAdvertisingId(context: Context, callback:(String, Boolean)->Unit) {
		debugLog(this, "getAdvertisingId()");
		// The weak reference lets the context be collected while the query runs, in which case the
		// query receives null.
		val contextWeakReference = WeakReference(context);

		val thread = Thread {
			queryGoogleAdId(contextWeakReference, callback)
		}

		thread.start();
	}

	private fun queryGoogleAdId(contextWeakReference: WeakReference<Context>, callback:(String, Boolean)->Unit) {
		debugLog(this,"getGoogleAdId()");

		var advertisingIdInfo : AdvertisingIdClient.Info? = null
		try {
			// Any exception is logged and leaves the info null, which takes the fallback path
			// below.
			advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(contextWeakReference.get())
		} catch (e : Exception) {
			errorLog(this,"getGoogleAdId()",e)
		}

		if (advertisingIdInfo == null) {
			updateAdvertisingId(null, false, callback);
		} else {
			debugLog(this,"isLimitAdTrackingEnabled: "+advertisingIdInfo.isLimitAdTrackingEnabled)
			updateAdvertisingId(advertisingIdInfo.id, advertisingIdInfo.isLimitAdTrackingEnabled, callback);
		}
	}

	private fun updateAdvertisingId(advId: String?, isLimitAdTrack: Boolean, callback:(String, Boolean)->Unit) {
		if (advId.isNullOrEmpty()) {
			// For example, a clock of 1234 ms gives "u1234". The limit-tracking flag keeps its
			// previous value on this path.
			advertisingId = "u"+System.currentTimeMillis()
		} else {
			advertisingId = advId;
			isLimitAdTrackingEnabled = isLimitAdTrack;
		}

		debugLog(this, "updateAdvertisingId() advertisingId: $advertisingId isLimitAdTrackingEnabled: $isLimitAdTrackingEnabled");
		callback(advertisingId!!,isLimitAdTrackingEnabled)
	}
}
