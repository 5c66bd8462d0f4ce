// Stand-in for com.google.android.gms.maps.LocationSource (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

import android.location.Location;

/** Feeds the map's my-location layer. The map activates it while that layer is on. */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
