/*
 * Shows one place on a Google map with a marker and lets the user switch to a mode where the
 * camera follows their own position and turns with the device compass. The factory puts the place
 * into the fragment arguments, onAttach reads them into fields, and onCreateView sets up the map,
 * the marker, the location manager and the sensors. onResume registers the sensor listener and the
 * network and GPS location listeners and installs mLocationSource; onPause undoes all of this.
 * Each location fix is passed to the map's my-location layer and, in follow mode, re-centres the
 * camera through centerMapToUserLocation, while the sensor listener rotates the camera. These
 * paths share currentLocation, currentLocationMode, isRequestingLocationUpdates and the compass
 * flags.
 */
package com.branerex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branerex.activity.TmbActivity;
import com.branerex.common.TmbApplication;
import com.branerex.foundation.R;
import com.branerex.helper.MapHelper;
import com.branerex.helper.TmbActionBarHelper;
import com.branerex.helper.model.TmbPackHelper;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.ad.TmbAdController;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbPack;
import com.branerex.model.util.GPS;
import com.branerex.util.PermissionUtils;
import com.branerex.util.SLImageUtil;
import com.branerex.util.TmbLogger;
import com.branerex.view.ListAlertView;
import com.branerex.view.OKAlertView;

public class MapFragment extends SupportMapFragment{
	
	private static final TmbLogger logger = TmbLogger.getInstance(MapFragment.class.getSimpleName());
	

	/**
	 * Set only when the host is a TmbActivity and cleared in onDetach; most methods return early
	 * while it is null, so they do nothing outside that window.
	 */
	private TmbActivity mActivity = null;
    
    
    /**
     * Filled in onCreateView; while null, isGPSAvailable is false and location requests and
     * removals do nothing.
     */
    private LocationManager locManager = null;
	/**
	 * Set by mLocationSource.activate and cleared by deactivate; both location listeners drop
	 * fixes while it is null, without even storing them in currentLocation.
	 */
	private LocationSource.OnLocationChangedListener myLocationListener = null;
	
	/**
	 * Stays null when onCreateView skipped setup, and onResume and onPause use that to skip their
	 * work.
	 */
	private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Sensor mMagneticField = null;
    
    /**
     * Only requestLocationUpdates raises this value, and only removeUpdateListeners sets it back
     * to 0; in state 1 the first fix from either provider ends all updates.
     */
    private int isRequestingLocationUpdates = 0; //0: no update, 1: once, 2: unlimited
    /**
     * Latest fix from either provider: the camera target in follow mode, the Citymapper start
     * point, and the test for showing the wait dialog.
     */
    private Location currentLocation = null;
    /**
     * Set by centerMapToUserLocation and reused by each compass update, so turning the camera
     * keeps the zoom chosen for the fix.
     */
    private float zoomLevel = 0;
    /**
     * Smoothed camera bearing in degrees, kept in [0, 360) by normalizeAzimuth after each sensor
     * update.
     */
    private double compassBearing = 0;
    /**
     * The sensor callback ignores all events while false; it becomes true on the first fix after a
     * locate click and false when the user leaves follow mode.
     */
    private boolean isCompassModeOn = false;
    private boolean isForceToCentre = false;
    /**
     * Set by onClickGPS before locating; centerMapToUserLocation uses it to enter follow mode once
     * and then clears it.
     */
    private boolean isFirstUserLoc = false;
    /**
     * Keeps compass animations from cutting short the 1000 ms first-fix animation; set false on
     * the first fix and back to true by a runnable posted 1000 ms later.
     */
    private boolean canCompressWork = false;
    
    /**
     * EVENT keeps the camera on the place, USER follows the user; onResume uses it to choose
     * continuous or one-shot location requests.
     */
    private LocationMode currentLocationMode = LocationMode.EVENT_LOCATION_MODE;
    
    enum LocationMode {
    	EVENT_LOCATION_MODE,
    	USER_LOCATION_MODE,
    }
    
    protected TmbActionBarHelper mActionBarHelper;
    
    /* LOC and PARAMETERS */
    private GPS mGps = GPS.NotFound;
    private LatLng latLng;
    private String title;
    private String address;
    private String oid;
    private Marker marker;


    private GoogleMap googleMap;


	/**
	 * Stores the loc's oid, name, address and gps under the same keys onAttach reads; arguments
	 * set this way are restored by Android when it re-creates the fragment.
	 */
	public static MapFragment fragmentWithLoc(TmbLoc loc) {
		Bundle args = new Bundle();
        args.putString("oid", loc.oid);
        args.putString("title", loc.name);
        args.putString("address", loc.addr);
        args.putSerializable("gps", loc.gps());

        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
	}
	
    @Override
    public void onAttach(Activity activity) {
        logger.debug("onAttach(...)");
        super.onAttach(activity);
        // ActionBarHelper
        mActionBarHelper = new TmbActionBarHelper(this);
        mActionBarHelper.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
        	GPS gps = (GPS) args.getSerializable("gps");
        	if (gps != null) {
    			mGps = gps;
    		}
        	logger.debug("gps: %s", gps);
        	logger.debug("gps.isNotFound(): %s", mGps.isNotFound());
    		
        	// Built from mGps even when no gps argument came, so latLng is non-null whenever
        	// arguments exist; the marker and camera in onCreateView need it.
        	this.latLng = new LatLng(mGps.lat, mGps.lng);
        	this.title = args.getString("title");
        	// Title and address default to "" so the marker text and the p_near string never
        	// receive null.
        	if (this.title == null) {
        		this.title = "";
        	}
        	this.address = args.getString("address");
        	if (this.address == null) {
        		this.address = "";
        	}
        	this.oid = args.getString("oid");
        	
        	
        	// The options menu is only turned on when arguments exist.
        	setHasOptionsMenu(true);
        }
        
        if (activity instanceof TmbActivity) {
        	this.mActivity = (TmbActivity) activity;
        }
    }
    
    
    @Override
    public void onDetach() {
    	super.onDetach();

    	this.mActivity = null;
    	
    	if (mActionBarHelper != null) {
    		mActionBarHelper.onDetach();
            mActionBarHelper = null;
        }
    }
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
    	/*
    	 * 1. if back was a lot, and map has not been created yet, 
    	 * you will find mActivity.isResettingBackStack is still true, 
    	 * so need to set View to null (to hide map view)
    	 */
    	View view = null;
    	// While the back stack is resetting, view stays null and none of the managers or the map
    	// are set up, which also makes onResume and onPause skip their work.
    	if (mActivity == null || mActivity.isResettingBackStack == false) {
    		
    		view = super.onCreateView(inflater, container, savedInstanceState);
    		
    		this.locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    		
    		
    		this.mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            this.mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            
            
            // May be null, so every later use of googleMap is guarded.
            this.googleMap = getMap();
            if (googleMap != null) {
            
    	        googleMap.getUiSettings().setAllGesturesEnabled(true);
    	        googleMap.getUiSettings().setCompassEnabled(true);
                // The built-in my-location button is off; the I_Location menu item drives locating
                // through onClickGPS instead.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(true);

    			// The marker carries the place's title and address, and its info window opens at
    			// once.
    			marker = googleMap.addMarker(new MarkerOptions()
                .position(this.latLng)
                .title(this.title)
                .snippet(this.address));
    			marker.showInfoWindow();


    	        // The camera starts on the place at the zoom carried in the GPS value.
    	        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGps.zoom));
            }
    		
    		
    	}
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
       		
       	// Begin AdContoller 
       	TmbAdController.onActivityCreated(mActivity, this);
       	// END

    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	
     	// GA Tracking
     	TmbGATracker.trackPageView(getActivity(), TmbUrl.getLocUrl(this.oid));
    }
    
    
    @Override
    public void onResume() {
    	
    	// Returning early skips the setup below when onCreateView did not set up the sensors, for
    	// example while the back stack is being reset.
    	if (mActivity == null || mSensorManager == null) {
    		super.onResume();
    		return;
    	}
    	
    	// register this class as a listener for the orientation and
        // accelerometer sensors
    	final int sensorRate = SensorManager.SENSOR_DELAY_UI;
        // The same listener receives both sensors at UI rate; onSensorChanged tells them apart by
        // sensor type.
        mSensorManager.registerListener(mSensorEventListener, mAccelerometer, sensorRate);
        mSensorManager.registerListener(mSensorEventListener, mMagneticField, sensorRate);
        
        // to get location updates
        if (PermissionUtils.checkGpsPermission(mActivity)) {
        	if (googleMap != null) {
        		googleMap.setMyLocationEnabled(true);
        	}
        	if (isGPSAvailable()) {
            	// In follow mode continuous updates resume; otherwise one fix is requested, so
            	// currentLocation is ready before the user taps Locate.
            	requestLocationUpdates(currentLocationMode != LocationMode.USER_LOCATION_MODE);
            }
        }
        
        final TmbApplication application = TmbApplication.getApplication();

        // Without Play services no source is installed, so myLocationListener stays null and the
        // listeners drop every fix.
        if (application.isGooglePlayServicesAvailable()) {
		    if (googleMap != null) {
		    	googleMap.setLocationSource(mLocationSource);
	        }
        } else {
            application.showErrorDialogIfGooglePlayServicesNotAvailable(1);
        }
          
        super.onResume();
        
    }
    
    
    @Override
    public void onPause() {
    	// Like onResume, this skips the teardown below when the sensors were never set up,
    	// which keeps the two paths symmetric.
    	if (mSensorManager == null) {
    		super.onPause();
    		return;
    	}
    	
    	
    	/* remove it, so no unchange is made at background */
    	if (googleMap != null) {
    		// Detaches mLocationSource from the map while paused.
    		googleMap.setLocationSource(null);
    	}
        
    	
        // to get location updates
        removeUpdateListeners();
        
    	
        // to stop the listeners and save battery
        mSensorManager.unregisterListener(mSensorEventListener);
        super.onPause();
    }
    
    
    ///////////////////
    ///// options /////
    ///////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        
    	super.onCreateOptionsMenu(menu, inflater);
        
    	if (mActionBarHelper != null) {
    		mActionBarHelper.onCreateOptionsMenu(menu, inflater);
        }
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	
    	super.onPrepareOptionsMenu(menu);
    
    	if (mActionBarHelper != null) {
    		mActionBarHelper.onPrepareOptionsMenu(menu);
        }
    	
    	
    	// Runs after the helper prepares the menu, so the Location item's visibility always
    	// reflects mGps.
    	updateMenuItem();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	
    	// Reports the item as handled without acting when there is no host or no place.
    	if (mActivity == null || latLng == null) {
    		return true;
    	}
    		
    	switch (item.getItemId()){
	    	case R.id.I_Nearby:
	    		
	    		// Searches around the place's coordinates and pushes the results as a new screen
	    		// titled with the place name.
	    		TmbSearch tmbSearch = TmbSearch.searchNearby(
	    				mActivity, 
	    				latLng.latitude, 
	    				latLng.longitude);
	    		String searchTitle = String.format(mActivity.getResources().getString(R.string.p_near), title);
	    		final TmbPack pack = TmbPackHelper.initWithSearch(tmbSearch, searchTitle);
	    		TmbScreenManager.pushFragment(mActivity, pack);
	    		
	    		// GA tracking
	    		TmbGATracker.trackEvent(mActivity, "category", "nearby", "map");
	    		break;
	    		
	    	case R.id.I_FindWay:

	    		// The order of these labels must match the which indexes handled in onClick: 0 for
	    		// Google Maps, 1 for Citymapper.
	    		final CharSequence[] items = new CharSequence[] {
	    				mActivity.getString(R.string.name_google_map),
	    				mActivity.getString(R.string.name_citymapper),
	    		};
	    		
	    		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    		       @Override
					public void onClick(DialogInterface dialog, int which) {
	    		    		    	   
	    		    	   // Checked again at click time because the dialog can still be open
	    		    	   // after the fragment detaches.
	    		    	   if (mActivity == null || mGps.isNotFound()) {
	    		    		   return;
	    		    	   }
	    		    	   
		    		    		switch (which) {
		    		           case 0:
		    		        	   String googleMapDesLocation = null; // NA
		    		        	   // The destination is given only as formatted coordinates; the
		    		        	   // location name is left null.
		    		        	   String googleMapDesCoords = GPS.formatLatLng(mGps.lat, mGps.lng);
		    		        	   MapHelper.googleMapFindWay(mActivity, googleMapDesLocation,
		    		        			   googleMapDesCoords, mGps.zoom);
		    		    		   
		    		    		   // GA Tracking
		    		    		   TmbGATracker.trackPageView(mActivity, TmbUrl.Screen.GOOGLE_MAP.path);	    		           
		    		    		   break;	    		        
		    		           case 1:	    		    	   
		    		    		   // Left as an empty string when no fix has arrived yet,
		    		    		   // otherwise the last fix becomes the start point.
		    		    		   String cityMapperSrcCoords = "";
		    		    		   /* get current user loc */
		    		    		   if (currentLocation != null) {
		    		    			   cityMapperSrcCoords = GPS.formatLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		    		    		   }
		    		    		   String cityMapperSrcLocation = null; // NA
		    		    		   // The place title is passed as the destination name next to its
		    		    		   // coordinates.
		    		    		   String cityMapperDesLocation = title;
		    		    		   String cityMapperDesCoords = GPS.formatLatLng(mGps.lat, mGps.lng);
		    		    		   String cityMapperLang = null; //NA
		    		    		   MapHelper.cityMapperFindWay(mActivity, cityMapperSrcCoords, cityMapperSrcLocation, null,
		    		    				   					   cityMapperDesCoords, cityMapperDesLocation, cityMapperLang);
		    		    		   
		    		    		   // GA Tracking
		    		    		   TmbGATracker.trackPageView(mActivity, TmbUrl.Screen.CITYMAPPER.path);
		    		    		   break;	
		    		           }
		    		        dialog.dismiss();
	    	    		   
	    		    	   
	    		       }
	    		    };
	    		ListAlertView.showItems(mActivity, items, listener, 
	    				mActivity.getString(R.string.dia_T_FindWay), null);
	    		
	    		break;
	    		
	    	case R.id.I_Location:
	    		
	    		// Toggles between locating the user and returning to the place.
	    		onClickGPS();
	    		// GA tracking
	    		TmbGATracker.trackEvent(mActivity, "category", "locate", "map");
	    		break;
    		}
    		
    		return true;
    	}
    
    @SuppressWarnings("deprecation")
	private void updateMenuItem() {
        
    	if (mActionBarHelper == null) {
    		return;
    	}
        
        // The Location item is shown only when the place has real coordinates.
        final boolean isGPSAvaiable = !mGps.isNotFound();
        mActionBarHelper.setMenuItemVisible(R.id.I_Location, isGPSAvaiable);
    }
    
    
    /**
     * Acts as a toggle: from EVENT mode it starts following the user, and from USER mode it
     * returns the camera to the place; permission or provider problems end the click early.
     */
    private void onClickGPS() {
    	
    	final Activity activity = mActivity;
    	if (activity == null) {
    		return;
    	}
    	
    	
    	// on click
    	if (isForceToCentre) {
    		// The flag is consumed by a single click that only animates back to the place.
    		isForceToCentre = false;
    		
    		if (googleMap != null) {
    			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGps.zoom));
    		}
    		
    		return ;
    	} 
    	
    	
    	/* get user's loc */
        if (!PermissionUtils.checkGpsPermission(mActivity)) {
        	// After asking for the permission the click ends, so the user must tap again once it
        	// is granted.
        	PermissionUtils.requestGpsPermission(mActivity);
        	return;
        }
        
    	if (isGPSAvailable() == false) {
    		// The GPS provider is off: the error dialog is shown and the camera animates back to
    		// the place.
    		OKAlertView.showGPSErr(getActivity());
    		if (googleMap != null) {
    			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGps.zoom));
    		}
    		
    		return ;
    	}
    	
    	
    	if (currentLocation == null) {
    		// The flow continues after the wait dialog; centerMapToUserLocation returns early
    		// until a fix arrives, and the continuous listener then calls it.
    		OKAlertView.showGPSWait(getActivity());
    	}
    	
    	
    	/* start animate */
    	switch (currentLocationMode) {
    	case EVENT_LOCATION_MODE:
    		
    		/* start animation to user location */
    		
    		isFirstUserLoc = true;
    		// Continuous updates are requested even if a one-shot request is already live;
    		// centring now only acts if a fix is already known.
    		requestLocationUpdates(false); // no matter what, just start to ask for user loc
    		centerMapToUserLocation();

    		break;
    	case USER_LOCATION_MODE:
    		
    		/* stop animation and back to loc */
    		currentLocationMode = LocationMode.EVENT_LOCATION_MODE;
    		isCompassModeOn = false;
    		
    		/* stop user loc update */
    		removeUpdateListeners(); 
        	
        	/* stop compass and move back to loc */
    		if (googleMap != null) {
    			CameraPosition cameraPosition = new CameraPosition.Builder()
    			.target(latLng)      // Sets the center of the map to the loc
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                .zoom(mGps.zoom)       // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
    			
    			googleMap.getUiSettings().setAllGesturesEnabled(true);
    			googleMap.getUiSettings().setZoomControlsEnabled(true);
    			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
    		}
    		
    		
    		break;
    	}	 	
    } 
    
    /**
     * Removes both listeners only when something was requested and the permission still holds,
     * then resets the state to 0.
     */
    private void removeUpdateListeners() {
    	
    	final Activity activity = mActivity;
    	if (activity == null) {
    		return;
    	}
    	
    	if (locManager != null 
        		&& PermissionUtils.checkGpsPermission(mActivity) 
            	&& isRequestingLocationUpdates > 0) {
        	
        	locManager.removeUpdates(networkLocListener);
    	    locManager.removeUpdates(gpsLocListener);
    	    
    	    isRequestingLocationUpdates = 0;
        }
    }
    
    
    /**
     * State moves 0 to 1 or 2 with new registrations, and 1 to 2 without registering again because
     * the listeners are already live; state 2 is left as it is. For example, onResume in EVENT
     * mode passes true to reach 1, and a later Locate click passes false to reach 2.
     */
    private void requestLocationUpdates(boolean isRequestOnce) {
    	
    	final Activity activity = mActivity;
    	if (activity == null) {
    		return;
    	}
    	
    	if (locManager != null 
    			&& isRequestingLocationUpdates <= 1
    			&& PermissionUtils.checkGpsPermission(mActivity)) {
        
    		if (isRequestingLocationUpdates == 1) {
    			if (isRequestOnce == false) {
    				isRequestingLocationUpdates = 2;
    			}
    		} else {
    			isRequestingLocationUpdates = isRequestOnce ? 1 : 2;
    			
	        
	            // Register the listener with the Location Manager to receive location updates
	            if (locManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
	            	locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, networkLocListener);
	            }
	            
	            if (locManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
	            	locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, gpsLocListener);
	            }
    		}
    	}
    }
    
    
    /**
     * On each fix it publishes to the map layer. In state 1 it ends all updates; in continuous
     * mode it unregisters itself from the network provider, leaving GPS alone, and then
     * re-centres.
     */
    private LocationListener networkLocListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        	
        	if (mActivity == null || locManager == null) {
        		return;
        	}
        	
        	boolean canStart = PermissionUtils.checkGpsPermission(mActivity);
        	if(canStart == false) {
        		return;
        	}
        	
        	
        	if (myLocationListener == null) {
        		return;
        	}

        	
        	currentLocation = location;
        	myLocationListener.onLocationChanged(location);
        	
        	
        	// A one-shot request ends here and the state returns to 0.
        	if (isRequestingLocationUpdates == 1) {
        		removeUpdateListeners();
        	} else {
        		locManager.removeUpdates(this);
        		centerMapToUserLocation();
        	}
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
	};
    
	/**
	 * Same flow as networkLocListener, but in continuous mode each GPS fix removes the network
	 * listener, leaving GPS as the only source.
	 */
	private LocationListener gpsLocListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        	
        	if (mActivity == null || locManager == null) {
        		return;
        	}
        	
        	boolean canStart = PermissionUtils.checkGpsPermission(mActivity);
        	if(canStart == false) {
        		return;
        	}
        	
        	
        	if (myLocationListener == null) {
        		return;
        	}
        	
        	currentLocation = location;
        	myLocationListener.onLocationChanged(location);
        	
        	
        	if (isRequestingLocationUpdates == 1) {
        		removeUpdateListeners();
        	} else {
        		locManager.removeUpdates(networkLocListener);
        		centerMapToUserLocation();
        	}
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
	};
	
	
	/**
	 * The map hands over its listener on activate, and the two provider listeners push their fixes
	 * into it, so the blue dot follows those fixes.
	 */
	private LocationSource mLocationSource = new LocationSource()
    {
        @Override
        public void activate(LocationSource.OnLocationChangedListener listener)
        {
            myLocationListener = listener;
        }

        @Override
        public void deactivate()
        {
        	myLocationListener = null;
        }
    };
	
	
	/**
	 * Only the GPS provider counts, so a device with only network location is treated as
	 * unavailable; false before onCreateView.
	 */
	private boolean isGPSAvailable() {
		return (locManager == null)?false:locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Latest accelerometer and magnetometer readings; a bearing is computed only once both have
	 * arrived.
	 */
	private float[] mGravity;
    private float[] mGeomagnetic;
    private SensorEventListener mSensorEventListener = new SensorEventListener() { 
    	
    	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    	
    	public void onSensorChanged(SensorEvent event) {
    		
    		if (isCompassModeOn == false) {
    			return;
    		}
    		
    		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = event.values;
            }

            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                // Nothing moves when SensorManager cannot build a rotation matrix from these
                // readings.
                if (success) {
                    final float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    
                    //azimuth, pitch and roll
                    double newBearing = Math.toDegrees(orientation[0]);
                    
                    // smooth transition
                    if (compassBearing > newBearing) {
                    	while(compassBearing - newBearing > 180) {
                    		newBearing += 360;
                    	}
                    } else if (compassBearing < newBearing){
                    	while(newBearing - compassBearing >= 180) {
                    		newBearing -= 360;
                    	}
                    }
                    // The step is scaled by |diff|/180, so small jitter barely moves the camera
                    // and a 180 degree change applies in full; from 350 towards 370 the bearing
                    // becomes 350 + 20 × 20/180 ≈ 352.2.
                    compassBearing = compassBearing + (newBearing - compassBearing) * (Math.abs(newBearing - compassBearing) / 180);            
                    compassBearing = normalizeAzimuth(compassBearing);
                    if (currentLocation != null) {
                    	final CameraPosition currentPlace = new CameraPosition.Builder()
		                    .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))      // Sets the center of the map to the user loc
		                    .bearing((float)compassBearing) // Sets the orientation of the camera to the compass bearing
		                    .tilt(0)                   // Sets the tilt of the camera to 0 degrees
		                    .zoom(zoomLevel)  // Sets the zoom
		                    .build();      
                    
                    	// The camera only follows the compass after the 1000 ms delay; each update
                    	// cancels the previous animation and runs a 50 ms one.
                    	if (canCompressWork) {
                    		if (googleMap != null) {
                        		googleMap.stopAnimation();
                        		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 50, null);
                        	}

                    	}
                    }

                }
            }
    	  
    	}
    };
    
    
    /**
     * Wraps any angle into [0, 360); for example -30 becomes 330 and 370 becomes 10.
     */
    private double normalizeAzimuth(double _newBearing) {
    	
		while (_newBearing < 0) {
			_newBearing += 360;
		}
		
		while (_newBearing >= 360) {
			_newBearing -= 360;
		}
		
		return _newBearing;
	}
    
    /**
     * Needs a fix. The first call after a locate click enters follow mode, turns the compass on
     * and locks gestures and zoom controls; every call fits the place and the user into the zoom
     * and animates to the user.
     */
    private void centerMapToUserLocation() {
    	
    	if (currentLocation == null) {
    		return;
    	}
    	
    	if (this.isFirstUserLoc) {
    		currentLocationMode = LocationMode.USER_LOCATION_MODE;
    		isCompassModeOn = true;
    		canCompressWork = false; // delay the work
    		
    		if (googleMap != null) {
    			googleMap.getUiSettings().setAllGesturesEnabled(false);
    			googleMap.getUiSettings().setZoomControlsEnabled(false);
    		}
    	}
    	
    	
    	/* calculate ZoomLevel to contain event loc and user loc */
    	double zoom;
    	LatLng userLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		LatLngBounds bounds = new LatLngBounds.Builder()
	        .include(latLng)
	        .include(userLatLng)
	        .build();
		
    	zoom = getBoundsZoomLevel(bounds);  
    	// Zooms 2.5 levels out from the tightest fit, for example 15 becomes 12.5, and never below
    	// the map's minimum zoom.
    	zoomLevel = (float)zoom - (float)2.5;
    	if (googleMap != null && zoomLevel < googleMap.getMinZoomLevel()) {
			zoomLevel = googleMap.getMinZoomLevel();
		}
    	
    	
    	if (canCompressWork == false) {
    		// Posted while compass updates are still held back; the runnable releases them after
    		// 1000 ms.
    		final Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			
    			@Override
    		    public void run() {
     
    				canCompressWork = true;
    		    }
    		}, 1000);
    	}
    	
    	// this location is only changed for the first time
    	// choose the bigger one to make smooth transition
    	int animationResponseTime = isFirstUserLoc?1000:50;
    	if (currentLocation != null && googleMap != null) {
    		final CameraPosition currentPlace = new CameraPosition.Builder()
    		.target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))      // Sets the center of the map to the user loc
            .bearing((float)compassBearing) // Sets the orientation of the camera to the compass bearing
            .tilt(0)                   // Sets the tilt of the camera to 0 degrees
            .zoom(zoomLevel)  // Sets the zoom
            .build();                   // Creates a CameraPosition from the builder
    		googleMap.stopAnimation();
    		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), animationResponseTime, null);
    	}
    	
		// Cleared so only the first fix after a click switches the mode and locks the gestures.
		isFirstUserLoc = false;
	}
    
    /* screen width in px, less a 50dp margin */
  	private float getDeviceWidth() {
  		// Used by getBoundsZoomLevel as the map's pixel width; it needs an attached activity.
  		float _w;
  		 WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         _w = display.getWidth() - SLImageUtil.dp2px(getActivity(), 50);
         
         return _w;
  	}
  	
  	/* screen height in px, less a 50dp margin */
  	private float getDeviceHeight() {
  		// Used by getBoundsZoomLevel as the map's pixel height; it needs an attached activity.
  		float _h;
  		 WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         _h = display.getHeight() - SLImageUtil.dp2px(getActivity(), 50);
         
         return _h;
  	}
  	
  	/**
  	 * Pixel size of the whole Web Mercator world at zoom 0; ZOOM_MAX caps the fitted zoom at 18.
  	 */
  	protected static final float WORLD_DIM = 256;
  	protected static final float ZOOM_MAX = 18;
  	/**
  	 * Google Map V2: largest zoom level at which the bounds fit on screen
  	 */
    private float getBoundsZoomLevel(LatLngBounds bounds) {
    	
        
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        float latFraction = (float) ((getlatRad((float) ne.latitude) - getlatRad((float) sw.latitude)) / Math.PI);

        float lngDiff = (float)(ne.longitude - sw.longitude);
        // A negative span means the bounds cross the antimeridian; for example ne 175 and sw 185
        // differences are brought back to positive, so -350 becomes 10 degrees, a fraction of
        // 10/360.
        float lngFraction = ((lngDiff < 0) ? (lngDiff + 360.0f) : lngDiff) / 360.0f;

        float latZoom = zoom(getDeviceHeight(), WORLD_DIM, latFraction);
        float lngZoom = zoom(getDeviceWidth(), WORLD_DIM, lngFraction);
        
        float result = Math.min(latZoom, lngZoom);
        
        return Math.min(result, ZOOM_MAX);
    }
    
    /**
     * Returns half the Mercator y of a latitude, clamped to ±π before halving; latitude 0 gives 0,
     * so the difference of two values over π is the vertical share of the world.
     */
    private float getlatRad(float lat) {
        float sin = (float)Math.sin(lat * Math.PI / 180.0);
        float radX2 = (float)Math.log((1.0f + sin) / (1.0f - sin)) / 2.0f;
        float PI = (float)Math.PI;
        return Math.max(Math.min(radX2, PI), -PI) / 2.0f;
    }
    
    
    private float zoom(float mapPx, float worldPx, float fraction) {
        // The divisor is about ln 2, so this is floor(log2(mapPx / worldPx / fraction)); for a
        // width of 1030 px and a fraction of 1/360 that is floor(log2(1448)) = 10.
        return (float) Math.floor(Math.log(mapPx / worldPx / fraction) / 0.693149983882904);
    }

}
