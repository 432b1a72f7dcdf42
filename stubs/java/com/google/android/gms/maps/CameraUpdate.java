/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: a camera move
 * made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A move of the camera to a target and zoom; applied by {@link GoogleMap#moveCamera}. */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera position this update moves to. */
    CameraPosition toCameraPosition() {
        return new CameraPosition(target, zoom);
    }
}
