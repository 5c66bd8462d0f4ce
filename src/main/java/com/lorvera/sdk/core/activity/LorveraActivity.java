/*
 * Base activity for the SDK's screens. It passes the create and stop lifecycle calls straight to
 * Activity and can read the "direction_class_name" entry from the app's manifest meta-data into
 * mDirectionClassName. It also declares empty hooks for closing, hiding elements and progress,
 * which subclasses such as the popup override.
 */
package com.lorvera.sdk.core.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraActivity extends Activity{

	protected String mDirectionClassName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	protected void getInformationFromMetaData() {
		try {
			// Any failure here, including a manifest with no meta-data, is caught and logged, and
			// mDirectionClassName keeps its previous value.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			mDirectionClassName = bundle.getString("direction_class_name");
			
		} catch (Exception e) {
			LorveraLogController.error("[LorveraActivity] getInformationFromMetaData()", e);
		}
	}
	
	protected synchronized void close() {
		
	}
	
	public void startHideElementsByCustomView() {
	    
	}
	
	public void endHideElementsByCustomView() {
	    
	}
	
	public void setCustomProgress(int progress) {
	    
	}
}
