// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, not served by any registry here).
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {

    interface Move {
        @NonNull
        CameraPosition apply(@NonNull CameraPosition current);
    }

    private final Move mMove;

    CameraUpdate(@NonNull Move move) {
        mMove = move;
    }

    @NonNull
    CameraPosition apply(@NonNull CameraPosition current) {
        return mMove.apply(current);
    }
}
