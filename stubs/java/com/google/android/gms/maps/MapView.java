// Stand-in for com.google.android.gms.maps.MapView (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A view holding one GoogleMap. There are no map tiles: it is a plain light-grey area with the
 * open marker info window (title and snippet) in the middle. The camera is kept across
 * onSaveInstanceState / onCreate.
 */
public class MapView extends FrameLayout {

    private static final String KEY_LAT = "com.google.android.gms.maps.MapView.lat";
    private static final String KEY_LNG = "com.google.android.gms.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.google.android.gms.maps.MapView.zoom";
    private static final String KEY_TILT = "com.google.android.gms.maps.MapView.tilt";
    private static final String KEY_BEARING = "com.google.android.gms.maps.MapView.bearing";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextView mInfoWindow;
    private final GoogleMap mMap;
    private Marker mInfoWindowMarker;
    private boolean mDestroyed;

    public MapView(@NonNull Context context) {
        this(context, null);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));

        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        mInfoWindow = new TextView(context);
        mInfoWindow.setBackgroundColor(Color.WHITE);
        mInfoWindow.setTextColor(Color.BLACK);
        mInfoWindow.setGravity(Gravity.CENTER);
        mInfoWindow.setPadding(pad, pad, pad, pad);
        mInfoWindow.setVisibility(View.GONE);
        addView(mInfoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mMap = new GoogleMap(new Marker.InfoWindowHost() {
            @Override
            public void showInfoWindow(@NonNull Marker marker) {
                mInfoWindowMarker = marker;
                String title = marker.getTitle();
                String snippet = marker.getSnippet();
                StringBuilder text = new StringBuilder();
                if (title != null && title.length() > 0) {
                    text.append(title);
                }
                if (snippet != null && snippet.length() > 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(snippet);
                }
                mInfoWindow.setText(text);
                mInfoWindow.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void hideInfoWindow(@NonNull Marker marker) {
                if (mInfoWindowMarker == marker) {
                    mInfoWindowMarker = null;
                    mInfoWindow.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isInfoWindowShown(@NonNull Marker marker) {
                return mInfoWindowMarker == marker;
            }
        });
    }

    /** The map, for SupportMapFragment. */
    @NonNull
    GoogleMap getMap() {
        return mMap;
    }

    /** Hands the map to callback on the main thread (not after onDestroy). */
    public void getMapAsync(@NonNull final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    /** Restores the camera saved by onSaveInstanceState, if savedInstanceState has one. */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mDestroyed = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            CameraPosition camera = new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG)),
                    savedInstanceState.getFloat(KEY_ZOOM),
                    savedInstanceState.getFloat(KEY_TILT),
                    savedInstanceState.getFloat(KEY_BEARING));
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
        outState.putFloat(KEY_TILT, camera.tilt);
        outState.putFloat(KEY_BEARING, camera.bearing);
    }

    /**
     * This and the four lifecycle methods after it are empty in this stub; the library's MapView
     * forwards each of them to the map it hosts, and its users must call them for the map to work.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** Drops pending map callbacks. */
    public void onDestroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
