/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: builds camera
 * moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes {@link CameraUpdate}s. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** A move that centres the camera on the point at the given zoom. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng must not be null");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
