/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: a geographic
 * point in degrees.
 */
package com.google.android.gms.maps.model;

/** A latitude/longitude pair in degrees. */
public final class LatLng {

    /** Latitude, clamped to [-90, 90]. */
    public final double latitude;
    /** Longitude, wrapped into [-180, 180). */
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
