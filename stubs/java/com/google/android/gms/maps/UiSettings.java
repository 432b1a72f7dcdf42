/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: the map's control
 * settings.
 */
package com.google.android.gms.maps;

/** Settings of the map's on-screen controls. */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    /** Shows or hides the my-location button. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
