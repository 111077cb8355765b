// Stand-in for the jwetherell augmented-reality framework's AugmentedReality (never published; a
// support Fragment in the fork the app uses). Plain: its view is empty, with no camera picture and no
// drawing; the markers live in ARData. Written from the app's callers (content/ContentDetailActivity.kt,
// ar/ArFragment.java).
package com.jwetherell.augmented_reality.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jwetherell.augmented_reality.ui.Marker;

public class AugmentedReality extends SensorsActivity {

    protected boolean useCollisionDetection;
    private boolean imperial;
    private float maxZoom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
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
