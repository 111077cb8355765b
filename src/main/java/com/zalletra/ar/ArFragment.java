/*
 * AR camera fragment that shows markers for points or AR places, takes its mode and points from a
 * delegate, and scales zoom to the farthest marker. The delegate is the host activity when it
 * implements the interface, otherwise the one passed to setDelegate before onCreate. onCreate
 * reads the mode and either sets points directly or asks the delegate to call setPoints or
 * setArLocations. Between onStart and onStop, location fixes come from the app's LocationManager
 * and are forwarded to the AR base at most once per update interval.
 */
package com.zalletra.ar;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renleren.common.utils.TaskUtils;
import com.renleren.common.utils.UnitUtils;
import com.google.android.gms.maps.LocationSource;
import com.zalletra.R;
import com.zalletra.app.Analytics;
import com.zalletra.common.LocationManager;
import com.jwetherell.augmented_reality.activity.TargetedAugmentedReality;
import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.Radar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RCLocation;
import pt.beware.RouteCore.UI.MySightLocationManager;

public class ArFragment extends TargetedAugmentedReality implements LocationSource.OnLocationChangedListener {

    private static final String TAG = ArFragment.class.getSimpleName();

    private String mTitle;
    private ARMode arMode;
    private long nextUpdate;
    public static final int UPDATE_INTERVAL_IN_MILLIS = 1000 * 90; // 90 secs
    private static final String locale = Locale.getDefault().getLanguage();

    /**
     * Divisor that turns a distance in meters into a zoom value: 800 m gives zoom 1, and 1600 m
     * gives 2.
     */
    public static final float M_TO_KM = 400.0f * 2;
    public static final long MAX_DISTANCE_METERS = 50000000L * 4;

    /**
     * Caps how many points are kept after sorting; a value of zero or below means no cap.
     */
    public static int MAX_POINTS = -1;

    static {
        Radar.setPaddingY(60);
    }

    public interface ARDataSourceDelegate {
        List<Point> getPoints();

        ARMode getArMode();

        void setupAr(ArFragment arFragment);
    }

    public enum ARMode {
        @Deprecated CURRENT_STOP,
        @Deprecated CLOSEST_POINTS,
        SPECIFIC_POINTS,
        MANUAL;

        public boolean isLocationRequired() {
            return this == SPECIFIC_POINTS || this == MANUAL;
        }
    }

    @NonNull
    private ARDataSourceDelegate mDelegate;

    public void setDelegate(@NonNull ARDataSourceDelegate delegate) {this.mDelegate = delegate;}

    @Override public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        if (UnitUtils.getSystem() == UnitUtils.System.IMPERIAL) {
            imperial();
        } else {
            metric();
        }
        Radar.circleImage = BitmapFactory.decodeResource(getResources(), R.drawable.radar_view);
        useCollisionDetection = true;
        super.onCreate(savedInstanceState);

        // Built-in location is turned off; fixes arrive through onLocationChanged from
        // LocationManager instead.
        setUsingBuiltInLocation(false);
        setMaxZoom(2.0F);

        Radar.icon = BitmapFactory.decodeResource(getResources(), R.drawable.star);

        // A host activity that implements the delegate replaces any delegate set earlier.
        // Otherwise, setDelegate must already have been called, because the mode is read from the
        // delegate next.
        if (getActivity() instanceof ARDataSourceDelegate) {
            mDelegate = (ARDataSourceDelegate) getActivity();
        }

        arMode = mDelegate.getArMode();
        // The deprecated modes do nothing here, and SPECIFIC_POINTS with null points leaves the
        // markers empty.
        switch (arMode) {
            case SPECIFIC_POINTS:
                if (mDelegate.getPoints() != null) setPoints(mDelegate.getPoints());
                break;
            case MANUAL:
                mDelegate.setupAr(this);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Resetting nextUpdate lets the first fix after each start pass through and recompute the
        // zoom.
        nextUpdate = 0;
        if (arMode.isLocationRequired()) {
            LocationManager.getManager().activate(this);
        }
    }

    @Override public void onStop() {
        super.onStop();
        if (arMode.isLocationRequired()) {
            LocationManager.getManager().deactivate();
        }
    }

    /**
     * Replaces all markers: points are sorted and trimmed, then zoom is set from the last kept
     * point. For example, a range of 2000 m gives 2000/800 = 2.5.
     */
    public void setPoints(List<Point> points) {
        ARData.clearMarkers();
        AtomicInteger maxDistance = new AtomicInteger(-1);
        DataSource dataSource = new ArDataSource(getResources(), sortAndFilter(points, maxDistance));
        setMaxZoom((float) maxDistance.get() / M_TO_KM);
        ARData.addMarkers(dataSource.getMarkers());
    }

    public void setArLocations(List<ArPlace> places) {
        ARData.clearMarkers();

        final ArFragment fragment = this;
        // Markers appear only once the last known location arrives, and failures are only logged.
        // Zoom comes from the farthest place; with an empty list, maxDistance stays -1.
        MySightLocationManager.getManager().getLastLocationTask().onSuccess(task -> {
            Location center = task.getResult();
            float maxDistance = -1;
            for (ArPlace place : places) {
                float distance = place.getLocation().distanceTo(center);
                if (distance > maxDistance) maxDistance = distance;
            }
            DataSource dataSource = new ArDataSource3(fragment.getResources(), places);
            fragment.setMaxZoom(maxDistance / M_TO_KM);
            ARData.addMarkers(dataSource.getMarkers());

            return null;
        }).continueWith(TaskUtils.LogErrorContinuation);

    }

    /**
     * Returns the points in RCLocation order, cut to MAX_POINTS when that is positive. It puts the
     * last kept point's distance into atomicInteger as the range, or 2000 m when no points remain.
     */
    private List<Point> sortAndFilter(Collection<Point> points, @Nullable AtomicInteger atomicInteger) {

        Location currentLocation = ARData.getCurrentLocation();
        // An AR location of exactly 0,0 counts as unknown. The fallback is the manager's last
        // location, then the centre of the points, and in that last case nextUpdate is reset so
        // the next real fix recomputes zoom.
        if (currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0) {
            currentLocation = LocationManager.getManager().getLastLocation();
            if (currentLocation == null) {
                currentLocation = RCLocation.getCenterOfPoints(points);
                nextUpdate = 0;
            }
        }

        List<RCLocation> locations = new ArrayList<>();
        for (Point point : points) {
            locations.add(new RCLocation(point, currentLocation));
        }
        Collections.sort(locations);

        if (MAX_POINTS > 0 && locations.size() > MAX_POINTS) {
            locations = locations.subList(0, MAX_POINTS);
        }

        int rangeInMeters;
        if (locations.isEmpty()) {
            Log.w(TAG, "No points to show");
            rangeInMeters = 2000;
        } else {
            rangeInMeters = (int) locations.get(locations.size() - 1).distance;
        }

        List<Point> newPoints = new ArrayList<>();
        for (RCLocation location : locations) {
            newPoints.add(location.stop);
        }
        locations.clear();

        Log.i(TAG, "New Points: " + points + " further: " + rangeInMeters);

        if (atomicInteger != null) atomicInteger.set(rangeInMeters);

        return newPoints;
    }

    @Override public void onLocationChanged(@Nullable Location location) {
        if (location == null) return;

        Log.v(TAG, "onLocationChanged");
        // Fixes that arrive before nextUpdate are dropped; for example, a fix 30 s after the last
        // accepted one is ignored, and the next one after 90 s passes through.
        if (System.currentTimeMillis() >= nextUpdate) {
            // Zoom is recomputed only for the first accepted fix after a start or after the
            // centre-of-points fallback.
            if (nextUpdate == 0) {
                updateZoom();
            }
            nextUpdate = System.currentTimeMillis() + UPDATE_INTERVAL_IN_MILLIS;
            super.onLocationChanged(location);
        }
    }

    private void updateZoom() {
        double maxDistance = -1;
        for (Marker marker : ARData.getMarkers()) {
            if (marker.getDistance() > maxDistance) maxDistance = marker.getDistance();
        }
        // Adds a 20% margin: a farthest marker distance of 1000 gives (1000*1.2)/800 = 1.5.
        setMaxZoom((float) ((maxDistance * 1.2) / M_TO_KM));
    }

    @Override protected void markerTouched(Marker marker) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Uses mTitle as the screen name, in the same way the base Fragment reports
            // visibility.
            Analytics.screen(mTitle);
        }
    }
}
