/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: where the map's
 * camera points.
 */
package com.google.android.gms.maps.model;

/** The camera's target point and zoom level. */
public final class CameraPosition {

    /** The point at the centre of the map. */
    public final LatLng target;
    /** The zoom level. */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
