/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: the callback that
 * receives the map.
 */
package com.google.android.gms.maps;

/** Receives the map from {@link SupportMapFragment#getMapAsync}. */
public interface OnMapReadyCallback {
    /** The map is ready to use. */
    void onMapReady(GoogleMap googleMap);
}
