/*
 * Shows a map with one marker at an event position taken from the fragment arguments, and lets the
 * user switch between viewing that position and a follow mode. In follow mode the camera tracks
 * the newest network or GPS fix and turns with a compass heading built from accelerometer and
 * magnetometer readings. Each fix goes into currentLocation and, once the map has activated
 * mLocationSource, into the map's own location layer. onResume registers the sensors and location
 * requests and onPause removes them, while the TmbMapView is forwarded every lifecycle call. The
 * options menu also starts a nearby search around the event and offers routing through external
 * map apps.
 */
package com.branerex.fragment;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.factory.TmbPackFactory;
import com.branerex.helper.MapHelper;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.util.GPS;
import com.branerex.util.PermissionUtils;
import com.branerex.util.SLImageUtil;
import com.branerex.view.ListAlertView;
import com.branerex.view.OKAlertView;
import com.branerex.view.TouchableWrapper;
import com.branerex.view.map.TmbMapView;

/**
 * Receives the map via onMapReady and, through the TouchableWrapper callback, learns when the user
 * touches the map so follow mode can be dropped.
 */
public class TmbMapFragment extends TmbFragment implements OnMapReadyCallback,
        TouchableWrapper.UpdateMapAfterUserInterection {


    // bundle args
    public final static String ARG_GPS = "gps";
    public final static String ARG_TITLE = "title";
    public final static String ARG_ADDR = "address";
    /**
     * The oid is only used to build the page-view URL in trackPageView.
     */
    public final static String ARG_OID = "oid";
    /**
     * The serialized TmbObj supplies the rg and city values that narrow the nearby search.
     */
    public static final String ARG_OBJ = "obj";

    /**
     * Used for the first animation into follow mode, for the return to the event position, and as
     * the delay before compass-driven camera moves are allowed.
     */
    public static final int ANIM_DURATION = 1000; // 1s
    /**
     * Length of each short camera step, both for compass turns and for follow updates after the
     * first one.
     */
    public static final int ANIM_INTERVAL = 50; // ms
    /**
     * Request code handed to the Play Services error dialog shown from onResume.
     */
    public static final int RQS_GooglePlayServices = 1;

    // saved map state key
    private final static String KEY_MAP_STATE = "mapState";

    private TmbMapView mMapView;
    private GoogleMap googleMap;
    /**
     * Built in onAttach from mGps, and stays null when the fragment has no arguments;
     * onOptionsItemSelected checks it before any action.
     */
    private LatLng latLng;
    private String title;
    private String address;
    private String oid;
    private TmbObj mTmbObj;

    // GPS world compenents
    private LocationManager locManager = null;
    /**
     * Set by the map through mLocationSource.activate; both location listeners drop fixes while it
     * is null, so nothing is recorded before the map takes the source.
     */
    private LocationSource.OnLocationChangedListener myLocationListener = null;

    // compass components
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Sensor mMagneticField = null;
    /**
     * Latest accelerometer and magnetometer values; a heading is computed only once both have
     * arrived.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    // location update mode (0: none; 1: single; 2: continuous)
    private int locationUpdateMode = 0;
    // current location
    private Location currentLocation = null;

    /**
     * Zoom computed by centerMapToUserLocation and reused by every compass step, so turning never
     * changes the zoom.
     */
    private float zoomLevel = 0.0f;
    /**
     * Smoothed heading in degrees, kept in [0, 360) by normalizeAzimuth after each update.
     */
    private double compassBearing = 0.0;
    private boolean isCompassModeOn = false;
    /**
     * Set when the user touches the map; the next GPS tap then only re-centres on the event
     * instead of switching modes.
     */
    private boolean isForceToCentre = false;
    /**
     * True between a GPS tap in event mode and the next centering, which then enters follow mode
     * and uses the long animation.
     */
    private boolean isFirstUserLoc = false;
    /**
     * Kept false for ANIM_DURATION after entering follow mode so compass steps, which call
     * stopAnimation, do not cut off the opening camera move.
     */
    private boolean canCompressWork = false;
    /**
     * Stays GPS.NotFound when no position argument was given.
     */
    private GPS mGps = GPS.NotFound;
    private LocationMode currentLocationMode = LocationMode.EVENT_LOCATION_MODE;

    /**
     * Copies the object and the location's oid, name, address and position into the arguments that
     * onAttach reads back.
     */
    public static TmbMapFragment fragmentWithTmbObjAndLoc(
            TmbObj obj, TmbLoc loc) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJ, obj);
        args.putString(ARG_OID, loc.oid);
        args.putString(ARG_TITLE, loc.name);
        args.putString(ARG_ADDR, loc.addr);
        args.putSerializable(ARG_GPS, loc.gps());

        TmbMapFragment fragment = new TmbMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With no arguments every field keeps its default and latLng stays null.
        Bundle args = getArguments();
        if (args != null) {
            GPS gps = (GPS) args.getSerializable(ARG_GPS);
            if (gps != null) {
                mGps = gps;
            }
            // If the position argument is missing, the marker is placed at the coordinates of
            // GPS.NotFound.
            latLng = new LatLng(mGps.lat, mGps.lng);

            title = args.getString(ARG_TITLE);
            if (title == null) {
                // Null title and address become empty strings so the marker always gets non-null
                // text.
                title = "";
            }
            address = args.getString(ARG_ADDR);
            if (address == null) {
                address = "";
            }
            oid = args.getString(ARG_OID);

            mTmbObj = (TmbObj) args.getSerializable(ARG_OBJ);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        // support back from outside
        if (isResettingBackStack()) {
            // Returning early leaves the managers and map view null; onResume, onPause and the
            // other lifecycle methods check for that.
            return null;
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tmb_frag_map,
                container,
                false);

        // get locationManager
        locManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // get sensorManager and accelerometer and magnetometer
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // accelerometer or gravity
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // magnetic field
        mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // map view
        mMapView = (TmbMapView) rootView.findViewById(R.id.map_mapView);
        // Without a map view no map callback is requested, so googleMap stays null for the
        // fragment's life.
        if (mMapView != null) {
            // restoring state
            Bundle mapState = null;
            if (savedState != null) {
                mapState = savedState.getBundle(KEY_MAP_STATE);
            }

            // The bundle passed here is the one onSaveInstanceState stored under KEY_MAP_STATE.
            mMapView.onCreateView(inflater, container, mapState);

            // Gets to GoogleMap from the TmbMapView.
            // This initializes the GoogleMaps instance appropriately.
            mMapView.getMapAsync(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            // Cleared so the remaining lifecycle methods skip the destroyed view.
            mMapView.onDestroyView();
            mMapView = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

        // Skipped when onCreateView returned early or the fragment is detached.
        if (mActivity != null && mSensorManager != null) {
            // setup sensors
            // register and listen to accelerometer and magnetometer
            mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(mSensorEventListener, mMagneticField, SensorManager.SENSOR_DELAY_UI);

            // get current location from manager
            if (PermissionUtils.checkLocationManagerPermission(mActivity)) {
                // The map may not be ready yet; onMapReady repeats this step when it arrives.
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }

                // start tracking when GPS service is available
                if (isGPSAvailable()) {
                    // On resume a single fix is requested; in user mode tracking resumes, so the
                    // camera keeps following.
                    requestLocationUpdates(currentLocationMode != LocationMode.USER_LOCATION_MODE);
                }

            }

            // load map and tracks related components
            if (TmbApp.get().isGooglePlayServicesAvailable()) {
                // A null map here is covered by onMapReady, which attaches the source if the
                // fragment is resumed.
                if (googleMap != null) {
                    googleMap.setLocationSource(mLocationSource);
                }
            } else {
                TmbApp.showErrorDialogIfGooglePlayServicesNotAvailable(mActivity, RQS_GooglePlayServices);
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

        // Nothing was registered if onCreateView returned early.
        if (mSensorManager == null) {
            return;
        }

        if (googleMap != null) {
            // Detaching the source makes the map deactivate it, which nulls myLocationListener so
            // later fixes are ignored.
            googleMap.setLocationSource(null);
        }

        // remove location update listeners
        removeUpdateListeners();

        // unregister sensors
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    /**
     * Runs only while the map view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            Bundle mapState = new Bundle();
            outState.putBundle(KEY_MAP_STATE, mapState);
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /* action bar */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, even when no activity or position is available to act
        // on.
        if (mActivity == null || latLng == null) {
            return true;
        }

        switch (item.getItemId()) {

            // gps -- location
            case R.id.action_map_gps:
                // locate my location
                onClickGPS();
                // The GPS action either re-centres, toggles between modes or asks for permission;
                // see onClickGPS.
                TmbGATracker.trackEvent("click", "locate", "map");
                return true;

            // nearby search -- same as location
            case R.id.action_map_nearby:
                // search near by
                TmbSearch search = TmbSearch.searchLocation(
                        latLng.latitude,
                        latLng.longitude,
                        2500);

                // The nearby search is centred on the event position, not on the user's fix, and
                // is narrowed by region and city when an object was given.
                if (mTmbObj != null) {
                    search.getQueryMap().put("rg", mTmbObj.rg);
                    search.getQueryMap().put("city", mTmbObj.city);
                }

                // to screen
                TmbScreenManager.handleTmbPack(TmbPackFactory.initWithSearch(search,
                        String.format(mActivity.getResources().getString(R.string.p_near),
                                title)),
                        false);

                TmbGATracker.trackEvent("click", "nearby", "map");
                return true;

            // The dialog offers two routing apps; the list order must match the pos values 0 and 1
            // below.
            case R.id.action_map_way:
                final CharSequence[] items = {
                        mActivity.getString(R.string.name_google_map),
                        mActivity.getString(R.string.name_citymapper)
                };

                // click listener
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int pos) {
                        if (mActivity != null) {
                            // Without a known destination the dialog stays open and nothing is
                            // launched.
                            if (mGps.isNotFound()) {
                                return;

                            } else {

                                // destination position
                                String destGPSStr = GPS.formatLatLng(mGps.lat, mGps.lng);
                                // current position
                                String currentGPSStr = "";
                                // The origin is filled only when a fix has been received.
                                if (currentLocation != null) {
                                    currentGPSStr = GPS.formatLatLng(currentLocation.getLatitude(),
                                            currentLocation.getLongitude());
                                }

                                switch (pos) {
                                    // google map
                                    case 0:
                                        // Google Maps gets no origin, only the destination and the
                                        // zoom from the position argument.
                                        MapHelper.googleMapFindWay(mActivity, null, destGPSStr, mGps.zoom);
                                        TmbGATracker.trackPageView(TmbUrl.Screen.GOOGLE_MAP.path);
                                        break;

                                    // citymapper
                                    case 1:
                                        // Citymapper gets the user's position string, the
                                        // destination and the marker title.
                                        MapHelper.cityMapperFindWay(mActivity,
                                                currentGPSStr,
                                                null, null,
                                                destGPSStr,
                                                title,
                                                null);
                                        TmbGATracker.trackPageView(TmbUrl.Screen.CITYMAPPER.path);
                                        break;
                                }

                                // close dialog
                                dialog.dismiss();
                            }
                        }
                    }
                };

                // Show
                ListAlertView.showItems(mActivity, items, clickListener, mActivity.getString(R.string.opt_cancel), null);

                return true;

        }

        return true;
    }

    /* +++++++++++++++++++++++++ LOCATION +++++++++++++++++++++++++ */
    /**
     * event - gps button
     */
    private void onClickGPS() {
        // The order of checks matters: a pending re-centre after a user touch comes first, then
        // permission, then GPS availability, and only then the mode toggle.
        if (mActivity == null) {
            return;
        }

        // map was moved by the user: re-centre on the event location
        if (isForceToCentre) {
            // The flag is cleared so the following tap toggles the mode again.
            isForceToCentre = false;
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGps.zoom));
            }
            return;
        }

        // check location request
        if (!PermissionUtils.checkLocationManagerPermission(mActivity)) {
            PermissionUtils.requestLocationManagerPermission(mActivity);
        } else if (!isGPSAvailable()) {
            // GPS service is not available
            OKAlertView.showGPSErr(mActivity);
            // Even without GPS the camera returns to the event position at its preset zoom.
            if (googleMap != null) {
                // restore map to suitable zoom level
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGps.zoom));
            }
        } else {
            // The wait alert does not stop the flow; updates are still requested so the first fix
            // can enter follow mode.
            if (currentLocation == null) {
                // tell user to wait for getting location
                OKAlertView.showGPSWait(mActivity);
            }

            switch (currentLocationMode) {
                case EVENT_LOCATION_MODE:
                    // Continuous updates are requested, which also upgrades a running single
                    // request; if a fix is already known, follow mode starts now, otherwise the
                    // first fix starts it.
                    isFirstUserLoc = true;
                    // switch on location update
                    requestLocationUpdates(false);
                    centerMapToUserLocation();
                    break;

                // Leaving follow mode stops all updates and restores gestures, zoom controls and a
                // north-up, untilted view of the event.
                case USER_LOCATION_MODE:
                    // switch to event location mode
                    currentLocationMode = LocationMode.EVENT_LOCATION_MODE;
                    // turn off compass mode
                    isCompassModeOn = false;

                    removeUpdateListeners();

                    if (googleMap != null) {
                        // center the camera on the event location
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng)
                                .bearing(0)
                                .tilt(0)
                                .zoom(mGps.zoom)
                                .build();
                        googleMap.getUiSettings().setAllGesturesEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIM_DURATION, null);
                    }
                    break;
            }

        }

    }

    /**
     * remove update listeners
     */
    private void removeUpdateListeners() {
        // Without permission the listeners are left registered and the mode is not reset.
        if (mActivity == null || locManager == null) {
            return;
        }
        if (!PermissionUtils.checkLocationManagerPermission(mActivity)) {
            return;
        }

        // Both listeners are removed whichever were registered, and the mode returns to 0 so a
        // later request registers them again.
        if (locationUpdateMode > 0) {
            // stop tracking
            locManager.removeUpdates(networkLocListener);
            locManager.removeUpdates(gpsLocListener);
            locationUpdateMode = 0;
        }
    }

    /**
     * request location updates
     *
     * @param isSingleRequesting - is single request? whether only need a request or not
     */
    private void requestLocationUpdates(boolean isSingleRequesting) {
        // A small state machine over locationUpdateMode: 0 with a single request registers
        // listeners and sets 1; 0 with a continuous request registers and sets 2; 1 with a
        // continuous request only raises the mode to 2, since the listeners already run; 1 with a
        // single request and 2 with any request change nothing.
        if (mActivity == null || locManager == null) {
            return;
        }

        // multiple updates already requested
        if (locationUpdateMode > 1) {
            return;
        }

        // have permission?
        if (!PermissionUtils.checkLocationManagerPermission(mActivity)) {
            return;
        }

        // at least request a single location update
        if (locationUpdateMode == 1) {
            if (isSingleRequesting) {
                // already one requesting update running, keep going
                return;
            } else {
                // already requested one update, update to multiple request
                locationUpdateMode = 2;
                return;
            }
        }

        // here locationUpdateMode = 0
        locationUpdateMode = isSingleRequesting ? 1 : 2;

        // start tracking both network and gps
        if (locManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            // Updates at most every 1000 ms and only after 10 metres of movement; a provider
            // missing from the device is skipped.
            locManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1000,
                    10,
                    networkLocListener);
        }

        if (locManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    10,
                    gpsLocListener);
        }

    }

    /**
     * event - location listener
     */
    private LocationListener networkLocListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (mActivity == null || locManager == null) {
                return;
            }
            // have permission?
            if (!PermissionUtils.checkLocationManagerPermission(mActivity)) {
                return;
            }

            // A fix is stored, passed to the map's location layer, and then decides what happens
            // to the listeners.
            if (myLocationListener != null) {
                // set current location
                currentLocation = location;

                myLocationListener.onLocationChanged(location);

                // In single mode the first fix stops both providers; in continuous mode this
                // listener unregisters itself after its first fix, leaving GPS to keep the camera
                // following.
                if (locationUpdateMode == 1) {
                    // listen to only one location
                    removeUpdateListeners();
                } else {
                    // stop listening to network location
                    locManager.removeUpdates(this);
                    // update the map to user location
                    centerMapToUserLocation();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    /**
     * event - location listener
     */
    private LocationListener gpsLocListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (mActivity == null || locManager == null) {
                return;
            }
            // have permission?
            if (!PermissionUtils.checkLocationManagerPermission(mActivity)) {
                return;
            }

            // Fixes are recorded only while the map holds the location source.
            if (myLocationListener != null) {
                // set current location
                currentLocation = location;

                myLocationListener.onLocationChanged(location);

                // In continuous mode a GPS fix unregisters the network listener so later fixes
                // come from GPS alone, and the camera follows each one.
                if (locationUpdateMode == 1) {
                    // listen to only one location
                    removeUpdateListeners();
                } else {
                    // disable network location listener
                    locManager.removeUpdates(networkLocListener);
                    // update the map to user location
                    centerMapToUserLocation();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    /**
     * event - location source
     */
    private LocationSource mLocationSource = new LocationSource() {

        // The map hands over its listener when the source is set and clears it when the source is
        // replaced.
        @Override
        public void activate(OnLocationChangedListener listener) {
            myLocationListener = listener;
        }

        @Override
        public void deactivate() {
            myLocationListener = null;
        }

    };

    /**
     * event - orientation changed
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are ignored outside follow mode, so the stored arrays can hold old values
            // when compass mode starts again.
            if (!isCompassModeOn) {
                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = event.values;
            }

            // Both readings must be present before a rotation matrix can be built.
            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);

                    // Azimuth converted from radians to degrees, roughly -180 to 180.
                    double azimud = Math.toDegrees(orientation[0]); // orientation
                    // The azimuth is moved by multiples of 360 so it lies within 180 degrees of
                    // the current bearing; for example a bearing of 350 and an azimuth of 10 turn
                    // the azimuth into 370, a gap of 20.
                    if (compassBearing > azimud) { // counterclockwise
                        while (compassBearing - azimud > 180.0) {
                            // degree 180 is the extream limit
                            azimud += 360.0;
                        }
                    } else if (compassBearing < azimud) { // clockwise
                        while (azimud - compassBearing >= 180.0) {
                            azimud -= 360.0; // degree 180 is the extream limit
                        }
                    }

                    // reduce shaking
                    compassBearing = compassBearing +
                            (azimud - compassBearing) *
                                    (Math.abs(azimud - compassBearing) / 180.0);
                    // The step above moves by gap times |gap|/180, so small jitter barely moves
                    // the camera: the gap of 20 moves it about 2.2 degrees, to 352.2, while a gap
                    // of 180 is taken in full.
                    compassBearing = normalizeAzimuth(compassBearing);

                    // The camera keeps the user's fix as target, the zoom from the last centering
                    // and the new bearing, with no tilt.
                    if (currentLocation != null) {
                        CameraPosition currentPlace = new CameraPosition.Builder()
                                .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                                .bearing((float) compassBearing)
                                .tilt(0)
                                .zoom(zoomLevel)
                                .build();

                        // apply rotation and shift
                        if (canCompressWork && googleMap != null) {
                            // Stopping first keeps short steps from queuing behind an earlier
                            // animation.
                            googleMap.stopAnimation();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), ANIM_INTERVAL, null);
                        }
                    }

                }
            }

        }

    };

    private void centerMapToUserLocation() {
        // Does nothing until a fix exists; the listeners call this again on the next one.
        if (currentLocation == null) {
            return;
        }

        // animate camera from event location to user location
        if (isFirstUserLoc) {
            // The first centering after a GPS tap enters follow mode, turns the compass on and
            // disables gestures and zoom buttons so the user cannot pan away.
            currentLocationMode = LocationMode.USER_LOCATION_MODE;
            isCompassModeOn = true;
            canCompressWork = false;
            if (googleMap != null) {
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }

        // set latlng of user
        LatLng userLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        // zoom float get
        zoomLevel = getBoundsZoomLevel(
                new LatLngBounds.Builder().include(latLng).include(userLatLng).build());
        // the more values decrease the more zoom out
        zoomLevel -= 2.5f;

        // zoom out if zoom is not enough
        if (googleMap != null) {
            // The computed zoom is raised to the map's minimum zoom if it falls below it.
            if (zoomLevel < googleMap.getMinZoomLevel()) {
                zoomLevel = googleMap.getMinZoomLevel();
            }
        }

        // Compass steps are allowed again only after the opening animation has had time to run.
        if (!canCompressWork) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canCompressWork = true;
                }
            }, ANIM_DURATION);
        }

        // reset center position if location is changed
        if (currentLocation != null && googleMap != null) {
            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .bearing((float) compassBearing)
                    .tilt(0)
                    .zoom(zoomLevel)
                    .build();

            googleMap.stopAnimation();
            // The first move into follow mode is slow; later follow updates use the short step.
            int duration = isFirstUserLoc ? ANIM_DURATION : ANIM_INTERVAL;
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), duration, null);
        }

        // Cleared so later fixes count as follow updates.
        isFirstUserLoc = false;
    }

    // helper
    private float getBoundsZoomLevel(LatLngBounds bounds) {
        // Finds the largest whole zoom at which the bounds still fit the screen, in the Mercator
        // projection, using a 256-pixel world width at zoom 0.
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;

        // Share of the projected world height covered by the bounds.
        float latFraction = (float) ((getlatRad((float) northeast.latitude) - getlatRad((float) southwest.latitude)) / Math.PI);

        float lngDiff = (float) (northeast.longitude - southwest.longitude);
        // A negative span means the bounds cross the 180th meridian; for example east -170 and
        // west 170 give -340, corrected to 20, a share of about 0.056.
        float lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        float zoomHalfLat = zoom(getDeviceHeight(), 256, latFraction);
        float zoomHalfLng = zoom(getDeviceWidth(), 256, lngFraction);

        // Capped at 18; two identical points give a share of 0, an infinite zoom, and so this cap.
        return Math.min(Math.min(zoomHalfLat, zoomHalfLng), 18f);
    }

    /**
     * Mercator y of a latitude, ln((1+sin)/(1-sin))/2, clamped to plus or minus pi and then
     * halved; latitude 0 gives 0.
     */
    private float getlatRad(float lat) {
        float sin = (float) Math.sin(lat * Math.PI / 180);
        float radX2 = (float) (Math.log((sin + 1) / (1 - sin)) / 2);
        return (float) (Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2);
    }

    private float zoom(float mapPx, float worldPx, float fraction) {
        // Base-2 log of how many times the world fits across the screen for that share; 1024 px
        // and a share of 0.25 give 1024/256/0.25 = 16, so zoom 4.
        return (float) Math.floor(Math.log(mapPx / worldPx / fraction) / (0.69315f));
    }

    private float getDeviceWidth() {
        // Returns 0 when detached, so zoom() takes a log of 0 and the result drops to the map's
        // minimum zoom if the map exists.
        if (mActivity == null) {
            return 0;
        }

        // Screen width less a 50 dp margin, so the two points do not sit on the screen edge.
        return ((WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth()
                - SLImageUtil.dp2px(mActivity, 50);
    }

    private float getDeviceHeight() {
        if (mActivity == null) {
            return 0;
        }

        // Screen height less the same 50 dp margin.
        return ((WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight()
                - SLImageUtil.dp2px(mActivity, 50);
    }

    private double normalizeAzimuth(double bearing) {
        // Wraps any bearing into [0, 360); for example -10 becomes 350 and 370 becomes 10.
        while (bearing < 0) {
            bearing += 360.0;
        }
        while (bearing >= 360) {
            bearing -= 360.0;
        }
        return bearing;
    }

    /**
     * the user interacted with the map: leave user location mode
     */
    @Override
    public void onUpdateMapAfterUserInterection() {
        // Touching the map ends follow mode; the next GPS tap re-centres on the event.
        currentLocationMode = LocationMode.EVENT_LOCATION_MODE;
        isCompassModeOn = false;
        isForceToCentre = true;
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        }
        // Only continuous updates are stopped; a pending single request may still deliver one fix.
        if (locationUpdateMode > 1) {
            removeUpdateListeners();
        }
    }

    /* +++++++++++++++++++++++++ METHODS +++++++++++++++++++++++++ */

    /**
     * check if gps is available
     *
     * @return boolean hasService
     */
    private boolean isGPSAvailable() {
        // Only the GPS provider counts; an enabled network provider alone is not enough.
        if (locManager == null) {
            return false;
        }

        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void trackPageView() {
        // Skipped while the back stack is being reset, matching the early return in onCreateView.
        if (isResettingBackStack()) {
            return;
        }

        TmbGATracker.trackPageView(TmbUrl.getLocMapUrl(oid), mTmbObj);
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so onResume and onPause can reach the map later.
        this.googleMap = googleMap;
        if (mActivity != null && googleMap != null) {
            if (PermissionUtils.checkLocationManagerPermission(mActivity)) {
                googleMap.setMyLocationEnabled(true);
            }
            // The map usually arrives after onResume, which then had no map to give the location
            // source to; without it every fix would be discarded.
            if (isResumed() && TmbApp.get().isGooglePlayServicesAvailable()) {
                googleMap.setLocationSource(mLocationSource);
            }

            // set gesture
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            // compass
            googleMap.getUiSettings().setCompassEnabled(true);
            // location button. Here we use customized button
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // enable zoom button
            googleMap.getUiSettings().setZoomControlsEnabled(true);

            // The marker shows the title and address from the arguments, with its info window
            // opened at once.
            MarkerOptions markerOpt = new MarkerOptions()
                    .position(latLng)
                    .title(title)
                    .snippet(address);
            googleMap.addMarker(markerOpt).showInfoWindow();

            // The first view jumps without animation to the event position at the zoom from the
            // position argument.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGps.zoom));
        }
    }

    /**
     * whether the camera follows the event location or the user location
     */
    enum LocationMode {
        /**
         * Event mode keeps the camera on the marker; user mode follows the fix and turns with the
         * compass.
         */
        EVENT_LOCATION_MODE, USER_LOCATION_MODE
    }

}
