/*
 * Concrete application that runs TmbMainAppConfig.init after base setup and builds its user agent
 * from isTablet plus a cached version string.
 */
package com.branerex.common;

import com.branerex.foundation.R;

public class TmbMainApplication extends TmbApp {

	@Override
	public void onCreate() {
		super.onCreate();
		TmbMainAppConfig.init();
	}
	
	@Override
	public String getVersion() {
		// Read from resources on the first call only; later calls reuse the stored value.
		if (version.length() == 0) 
		{
			version = getResources().getString(R.string.app_version);
		}	
		return version;
	}
	
	@Override	
	public String getUserAgent() {
		return ((isTablet())? "Branerex-aTab/" : "Branerex-aPhone/") + getVersion();
	}	
}
