/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: it draws nothing
 * and only keeps the camera position, reporting each move as a camera-idle event.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** The map's state: its camera, its settings and its camera-idle listener. */
public final class GoogleMap {

    private static final float DEFAULT_ZOOM = 2f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);
    private OnCameraIdleListener onCameraIdleListener;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    /** Called when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        /** The camera settled at {@link #getCameraPosition()}. */
        void onCameraIdle();
    }

    /**
     * Moves the camera at once, then posts a camera-idle event to the listener set at that
     * time.
     */
    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("update must not be null");
        }
        cameraPosition = update.toCameraPosition();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraIdleListener listener = onCameraIdleListener;
                if (listener != null) {
                    listener.onCameraIdle();
                }
            }
        });
    }

    /** Sets the listener told when the camera stops moving; null removes it. */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Turns the my-location layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The map's control settings. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Where the camera points now. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
