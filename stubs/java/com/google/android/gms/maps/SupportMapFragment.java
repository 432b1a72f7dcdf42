/*
 * Plain stand-in for Google Maps, a map renderer that is not rebuilt here: a fragment that
 * shows a blank area where the map would be and hands out its GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment, usable from a {@code <fragment>} tag, that holds one {@link GoogleMap}. */
public class SupportMapFragment extends Fragment {

    private static final int BACKGROUND_COLOR = Color.rgb(0xE8, 0xEA, 0xED);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(BACKGROUND_COLOR);
        return view;
    }

    /** Posts this fragment's map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null");
        }
        if (map == null) {
            map = new GoogleMap();
        }
        final GoogleMap readyMap = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
