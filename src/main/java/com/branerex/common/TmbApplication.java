/*
 * Abstract Application base that publishes itself through a static reference, turns on WebView
 * cookies at startup and tracks the most recently resumed BaseActivity so that other code can show
 * dialogs on it. Screen helpers read the resources' DisplayMetrics and Configuration to give dp
 * sizes, a density bucket and smallest-width checks, and a device counts as a tablet at 600dp.
 * Google Play Services availability is checked once and cached, and checkGooglePlayServices uses
 * that cached answer to decide whether to prepare cloud messaging. The error-dialog path queries
 * availability afresh and needs a tracked activity. Subclasses supply the version and user agent
 * strings.
 */
package com.branerex.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.branerex.activity.BaseActivity;
import com.branerex.manager.gcm.Gcm;
import com.branerex.util.AppUtils;

/**
 * 應用程式相關
 */
public abstract class TmbApplication extends Application 
{
	/**
	 * Set in the constructor, so it is non-null once the platform has built the Application, and
	 * getApplication returns it from anywhere.
	 */
	private static TmbApplication application;
	/**
	 * Replaced on each BaseActivity resume and not reset on pause or destroy, so it holds the last
	 * resumed one, which may no longer be in the foreground.
	 */
	private BaseActivity currentActivity;
	/**
	 * Starts empty, and a subclass can treat length zero as not yet loaded.
	 */
	protected String version = "";
	
	// To avoid repeatedly calling Google Play Services API throughout app instance
	private Boolean isGooglePlayServicesAvailable = null;


	public boolean isFirstLaunch = true;

	public TmbApplication() 
	{
		// Publishes the instance for getApplication before onCreate runs.
		this.application = this;
	}
	
	@Override
    public void onCreate() 
	{
        super.onCreate();
       
        // Creates the cookie sync singleton and enables cookie acceptance for WebViews app-wide
        // before any activity starts.
        CookieSyncManager.createInstance(this);  
        CookieManager.getInstance().setAcceptCookie(true); 
        
        // need to keep an active reference of current activity for running warning dialogs, etc.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() 
        {
			@Override
			public void onActivityStopped(Activity activity) { }
			@Override
			public void onActivityStarted(Activity activity) { }
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
			@Override
			public void onActivityResumed(Activity activity) 
			{
				// Only BaseActivity subclasses are tracked; resuming an activity of another type
				// leaves the previous BaseActivity in place.
				if (activity instanceof BaseActivity) {
					currentActivity = (BaseActivity) activity;
				}
			}
			@Override
			public void onActivityPaused(Activity activity) { }
			@Override
			public void onActivityDestroyed(Activity activity) { }
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
		});
    }
	
	abstract public String getVersion();
	abstract public String getUserAgent();
	
	/**
	 * Yields 0 when the package lookup throws NameNotFoundException, since the exception is caught
	 * and ignored.
	 */
	public int getVersionCode(){
		int versionCode = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	private DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	private int getScreenDensity() {
		// Density times DENSITY_DEFAULT (160) gives dpi, e.g. 0.75 gives 120, which equals
		// DENSITY_LOW, and 2.0 gives 320.
		return Math.round(getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);
	}
	
	public float getScreenScale() {
		return getDisplayMetrics().density;
	}

	private int getScreenHeightDP() {
		// Pixels divided by density and rounded, e.g. 1920 px at density 3.0 gives 640 dp.
		return Math.round(getScreenHeightPixels() / getDisplayMetrics().density);
	}

	private int getScreenHeightPixels() {
		return getDisplayMetrics().heightPixels;
	}

	private int getScreenSize() {
		// The mask keeps only the screen size class bits (small, normal, large or xlarge) from the
		// layout flags.
		return getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public int getScreenWidthDP() {
		return Math.round(getScreenWidthPixels() / getDisplayMetrics().density);
	}

	private int getScreenWidthPixels() {
		return getDisplayMetrics().widthPixels;
	}

	/**
	 * True only for the small size class combined with a rounded dpi of exactly 120.
	 */
	public boolean isSmallScreenWithLowResolution() {
		int screenSize = getScreenSize();
		int screenDensity = getScreenDensity();
		return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
				&& screenDensity == DisplayMetrics.DENSITY_LOW;
	}
	
	/**
	 * Return true if screen size smallest width >= 600dp
	 * 
	 */
	public boolean isSmallestWidth600() {
		// Taking the smaller side makes the result the same in either orientation, e.g. 1200x1920
		// px at density 2.0 gives 600x960 dp, min 600, so true.
		return Math.min(getScreenWidthDP(), getScreenHeightDP()) >= 600;
	}
	
	/**
	 * Return true if screen size smallest width >= 720dp
	 * 
	 */
	public boolean isSmallestWidth720() {
		return Math.min(getScreenWidthDP(), getScreenHeightDP()) >= 720;
	}
	
	/**
	 * Return true if screen size smallest width >= 728dp
	 * 
	 */
	public boolean isSmallestWidth728() {
		return Math.min(getScreenWidthDP(), getScreenHeightDP()) >= 728;
	}
	
	public boolean isTablet() {
		return isSmallestWidth600();
	}
	
	public void checkGooglePlayServices() {
		// Relies on the cached result, so cloud messaging is prepared only if services were
		// available at the first check.
		if (isGooglePlayServicesAvailable()) {
			Gcm.prepareGoogleCloudMessaging(this);
		}
	}
	
	/**
	 * Show error dialog if Google Play Service is not connected.
	 * 
	 * @param requestCode request code for the dialog
	 */
	public void showErrorDialogIfGooglePlayServicesNotAvailable(int requestCode) {
		// Nothing is shown without a tracked activity, because the dialog needs an Activity host;
		// availability is re-queried here rather than read from the cache.
		if (currentActivity != null) {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
			if (resultCode != ConnectionResult.SUCCESS) {
				// Errors the user cannot resolve get no dialog; requestCode is handed to the
				// dialog so that the activity can match the result.
				if (googleApiAvailability.isUserResolvableError(resultCode)) {
					googleApiAvailability.getErrorDialog(currentActivity, resultCode, requestCode).show();
				}
			}
		}
	}
	
	/**
	 * Check whether Google Play Service is available. The result is cached
	 * after the first check.
	 * 
	 * @return true if Google Play Service connected
	 */
	public boolean isGooglePlayServicesAvailable() {
		// Null means not checked yet; the answer is computed once per process and reused, so later
		// changes to Play Services are not seen until restart.
		if (isGooglePlayServicesAvailable == null) {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);			
			isGooglePlayServicesAvailable = (resultCode == ConnectionResult.SUCCESS);
        }
		return isGooglePlayServicesAvailable;
	}
	
	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}
	
	public static TmbApplication getApplication() {
		return application;
	}
	
	/**
	 * Counts as low memory when AppUtils.getMaxMemoryInMB returns 64 or less.
	 */
	public static boolean isLowMemoryDevice() {
		int maxMemory = AppUtils.getMaxMemoryInMB();
		return maxMemory <= 64;
	}
	
}
