package com.renleren.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.LocationSource;
import com.renleren.common.CFApp;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Device location through android.location, passed on to listeners. Updates run between
 * {@link #start()} and {@link #stop()}; they are delivered on the main thread. Without the
 * fine-location permission nothing is requested.
 */
public class CFLocationManager {

    private static final String TAG = "CFLocationManager";

    /** Update interval and smallest move of the requested updates. */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 5;

    private final Set<LocationSource.OnLocationChangedListener> listeners = new CopyOnWriteArraySet<>();
    @Nullable private Location lastLocation;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override public void onProviderEnabled(String provider) {
        }

        @Override public void onProviderDisabled(String provider) {
        }
    };

    public static boolean hasPermission() {
        return ContextCompat.checkSelfPermission(CFApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The distance between the two, as text in the current unit system. */
    public static String formatDistance(Location from, Location to) {
        return UnitUtils.stringForDistance((int) from.distanceTo(to));
    }

    private static android.location.LocationManager systemManager() {
        return (android.location.LocationManager) CFApp.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Requests updates from the GPS and network providers; does nothing when already started. */
    @SuppressLint("MissingPermission")
    public void start() {
        if (started) return;
        if (!hasPermission()) {
            Log.w(TAG, "start: no location permission");
            return;
        }
        android.location.LocationManager manager = systemManager();
        for (String provider : manager.getAllProviders()) {
            if (android.location.LocationManager.GPS_PROVIDER.equals(provider) || android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, updates, Looper.getMainLooper());
            }
        }
        started = true;
    }

    public void stop() {
        if (!started) return;
        systemManager().removeUpdates(updates);
        started = false;
    }

    /** Stops the updates and forgets the listeners and the last location. */
    public void clear() {
        stop();
        listeners.clear();
        lastLocation = null;
    }

    /** Adds the listener, hands it the last location at once if there is one, and starts the updates. */
    public void addListenerAndLocate(LocationSource.OnLocationChangedListener listener) {
        listeners.add(listener);
        Location location = getLastLocation();
        if (location != null) listener.onLocationChanged(location);
        start();
    }

    /** Removes the listener; the updates stop with the last one. */
    public void removeListener(LocationSource.OnLocationChangedListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) stop();
    }

    public void activate(LocationSource.OnLocationChangedListener listener) {
        addListenerAndLocate(listener);
    }

    /** Same as deactivate(null). */
    public void deactivate() {
        deactivate(null);
    }

    /**
     * Removes the listener, or all of them when null. The updates keep running; subclasses decide
     * when to {@link #stop()}.
     */
    public void deactivate(@Nullable LocationSource.OnLocationChangedListener listener) {
        if (listener == null) listeners.clear();
        else listeners.remove(listener);
    }

    /**
     * The latest update, or else the newest location the device already knows; null when there is
     * neither (or no permission).
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        if (lastLocation == null && hasPermission()) {
            android.location.LocationManager manager = systemManager();
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
            }
        }
        return lastLocation;
    }

    /**
     * Completes with {@link #getLastLocation()} when there is one, otherwise with the next single
     * update. Fails with a SecurityException without the permission, or with an
     * IllegalArgumentException when no location provider is on.
     */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocationTask() {
        Location location = getLastLocation();
        if (location != null) return Task.forResult(location);
        if (!hasPermission()) return Task.forError(new SecurityException("No location permission"));

        final TaskCompletionSource<Location> tcs = new TaskCompletionSource<>();
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        final LocationListener single = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                setLocation(location);
                tcs.trySetResult(location);
            }

            @Override public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override public void onProviderEnabled(String provider) {
            }

            @Override public void onProviderDisabled(String provider) {
            }
        };
        try {
            systemManager().requestSingleUpdate(criteria, single, Looper.getMainLooper());
        } catch (IllegalArgumentException e) {
            // Thrown when no provider is enabled.
            return Task.forError(e);
        }
        return tcs.getTask();
    }

    private void setLocation(Location location) {
        lastLocation = location;
        for (LocationSource.OnLocationChangedListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
