// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

/** Hears when a map is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
