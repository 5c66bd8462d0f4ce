package com.branerex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. Checks take any context; requests need an activity and
 * do nothing when it is null. The answer is not waited for: callers check again on their next try.
 */
public class PermissionUtils {

	/**
	 * These codes come back in the activity's onRequestPermissionsResult. Each must stay distinct
	 * so the caller can tell which request was answered.
	 */
	public static final int REQUEST_GPS_PROVIDER = 102;
	public static final int REQUEST_LOCATION_MANAGER = 103;
	public static final int REQUEST_CAMERA = 104;
	public static final int REQUEST_SHARE_TIX = 105;

	private static final String[] FINE_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * Both are asked for in one request. Either being granted satisfies
	 * checkLocationManagerPermission.
	 */
	private static final String[] ANY_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private static boolean isGranted(Context context, String permission) {
		// A null context counts as not granted, so a check never throws on it.
		return context != null && ContextCompat.checkSelfPermission(context, permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	private static void request(Activity activity, String[] permissions, int requestCode) {
		if (activity == null) {
			return;
		}
		// The user's answer is delivered to the activity's onRequestPermissionsResult under
		// requestCode.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	// ---- GPS provider of LocationManager: needs fine location ----

	public static boolean checkGPSProviderPermission(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static void requestGPSProviderPermission(Activity activity) {
		request(activity, FINE_LOCATION, REQUEST_GPS_PROVIDER);
	}

	// ---- LocationManager in general: fine or coarse location is enough ----

	public static boolean checkLocationManagerPermission(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
				|| isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static void requestLocationManagerPermission(Activity activity) {
		request(activity, ANY_LOCATION, REQUEST_LOCATION_MANAGER);
	}

	// ---- Camera (QR scan) ----

	public static boolean checkCameraPermission(Context context) {
		return isGranted(context, Manifest.permission.CAMERA);
	}

	public static void requestCameraPermission(Activity activity) {
		request(activity, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
	}

	// ---- Saving the ticket image to shared storage ----

	/**
	 * From Android 10 on, WRITE_EXTERNAL_STORAGE grants nothing and is not needed to save the
	 * ticket image, so the check passes there.
	 */
	public static boolean checkShareTixPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void requestShareTixPermission(Activity activity) {
		request(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				REQUEST_SHARE_TIX);
	}
}
