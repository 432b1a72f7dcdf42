/*
 * Stand-in for the GetLocation library, which no registry serves: reads the device's last
 * known position from the LocationManager.
 */
package com.location.aravind.getlocation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Snapshot of the last known location, taken when the object is made: GPS first, then the
 * network provider, then the passive one. Both coordinates are 0 when none is known.
 */
public class GeoLocator {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    private final double latitude;
    private final double longitude;

    public GeoLocator(Context context, Activity activity) {
        Context source = context != null ? context : activity;
        Location location = lastKnownLocation(source);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    /** Latitude of the last known location, or 0. */
    public double getLattitude() {
        return latitude;
    }

    /** Longitude of the last known location, or 0. */
    public double getLongitude() {
        return longitude;
    }

    private static Location lastKnownLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            Location location = readProvider(manager, provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /** Last location of one provider; null when it is missing, unknown or not permitted. */
    private static Location readProvider(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
