// Stand-in for the jwetherell augmented-reality framework's AugmentedReality (never published; a
// support Fragment in the fork the app uses). Plain: no camera picture and no drawing; its view lists
// the markers of ARData, each as its name and its distance from the device (metric or imperial, as
// set), refreshed once a second while the view is resumed. Written from the app's callers
// (content/ContentDetailActivity.kt, ar/ArFragment.java).
package com.jwetherell.augmented_reality.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

import java.util.List;
import java.util.Locale;

public class AugmentedReality extends SensorsActivity {

    private static final long REFRESH_MS = 1000;

    protected boolean useCollisionDetection;
    private boolean imperial;
    private float maxZoom;
    private LinearLayout markerViews;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showMarkers();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        markerViews = new LinearLayout(inflater.getContext());
        markerViews.setOrientation(LinearLayout.VERTICAL);
        markerViews.setGravity(Gravity.CENTER);
        markerViews.setBackgroundColor(Color.BLACK);
        return markerViews;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    private void showMarkers() {
        List<Marker> markers = ARData.getMarkers();
        markerViews.removeAllViews();
        for (Marker marker : markers) {
            TextView text = new TextView(markerViews.getContext());
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setText(marker.getName() + "  " + distanceText(marker.getDistance()));
            markerViews.addView(text);
        }
    }

    private String distanceText(double meters) {
        if (imperial) {
            double feet = meters / 0.3048;
            return feet < 1000 ? Math.round(feet) + " ft" : String.format(Locale.getDefault(), "%.1f mi", meters / 1609.344);
        }
        return meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.getDefault(), "%.1f km", meters / 1000);
    }

    public void imperial() {
        imperial = true;
    }

    public void metric() {
        imperial = false;
    }

    /** The radar's range; the stand-in draws no radar and only keeps it. */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Called when a marker is touched; the stand-in shows none, so nothing calls it. */
    protected void markerTouched(Marker marker) {
    }
}
