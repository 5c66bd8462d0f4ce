// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** An androidx Fragment whose view is a MapView (see MapView for what it shows). */
public class SupportMapFragment extends Fragment {

    private static final String KEY_MAP_STATE = "com.google.android.gms.maps.SupportMapFragment.map";

    /**
     * Only onCreate, onSaveInstanceState and onDestroy reach this view; the library's fragment
     * also passes on start, resume, pause, stop and low memory.
     */
    private MapView mMapView;
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    @NonNull
    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext());
        mMapView.onCreate(savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_MAP_STATE));
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            mMapView.getMapAsync(callback);
        }
        mPendingCallbacks.clear();
        return mMapView;
    }

    /** Hands the map to callback on the main thread once the fragment's view exists. */
    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        if (mMapView != null) {
            mMapView.getMapAsync(callback);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    /** Older API (removed from the library, still called by the older MapFragment): the map once the view exists, else null. */
    @Nullable
    @Deprecated
    public final GoogleMap getMap() {
        return mMapView == null ? null : mMapView.getMap();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            Bundle mapState = new Bundle();
            mMapView.onSaveInstanceState(mapState);
            outState.putBundle(KEY_MAP_STATE, mapState);
        }
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }
}
