package com.renleren.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Camera handling for a GoogleMap shown in a view: showing every placed point, zooming on a
 * location, and following the user alone or together with a point. Subclasses place the markers,
 * add each position to latLngBoundsBuilder, and call initialState() once the content is placed.
 * Every call is a no-op on the map while gMap is null.
 */
public abstract class MapHelper {

    private final View view;
    @Nullable protected GoogleMap gMap;

    /** Zoom level used for a single location. */
    protected int userZoom = 18;
    /** Whether the default initial state animates the camera. */
    protected boolean animateInitialCamera = true;
    /** True until the initial state is applied for the current content. */
    protected boolean firstTimeInitialState = true;
    /** Set when all points were asked for before there were any to show; they are shown once there are. */
    public boolean waitingToFocusOnAll = false;

    /** Every placed position. latLngBounds and cameraUpdateWithAllPoints are built from it on demand. */
    protected LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
    @Nullable protected LatLngBounds latLngBounds;
    @Nullable protected CameraUpdate cameraUpdateWithAllPoints;

    @Nullable private Runnable initialState;
    private boolean followingUser;
    @Nullable private LatLng followedPoint;
    @Nullable private LatLng userLatLng;

    public MapHelper(View view, @Nullable GoogleMap gMap) {
        this.view = view;
        this.gMap = gMap;
    }

    public static LatLng LL(CFLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public Context getContext() {
        return view.getContext();
    }

    public Resources getResources() {
        return view.getResources();
    }

    /**
     * Replaces the default initial state (show all points). When the initial state was already
     * applied to the current content, the new one runs at once.
     */
    public void setInitialState(@Nullable Runnable initialState) {
        this.initialState = initialState;
        if (!firstTimeInitialState && initialState != null) initialState.run();
    }

    /**
     * Called when the content is placed. The first call for the current content applies the
     * initial state; later calls only show all points if that is still pending.
     */
    protected void initialState() {
        if (firstTimeInitialState) {
            firstTimeInitialState = false;
            if (initialState != null) initialState.run();
            else showAllPoints(animateInitialCamera);
        } else if (waitingToFocusOnAll) {
            showAllPoints(true);
        }
    }

    /** Removes everything from the map and forgets the bounds built from it. */
    protected void clearMarkers() {
        if (gMap != null) gMap.clear();
        latLngBoundsBuilder = new LatLngBounds.Builder();
        latLngBounds = null;
        cameraUpdateWithAllPoints = null;
    }

    /** Null while no position was placed. */
    @Nullable
    protected LatLngBounds getLatLngBounds() {
        if (latLngBounds == null) {
            try {
                latLngBounds = latLngBoundsBuilder.build();
            } catch (IllegalStateException e) {
                // The builder has no position yet.
                return null;
            }
        }
        return latLngBounds;
    }

    @Nullable
    protected CameraUpdate getCameraUpdateWithAllPoints() {
        if (cameraUpdateWithAllPoints == null) {
            LatLngBounds bounds = getLatLngBounds();
            if (bounds != null) cameraUpdateWithAllPoints = CameraUpdateFactory.newLatLngBounds(bounds, padding());
        }
        return cameraUpdateWithAllPoints;
    }

    /**
     * Moves the camera to show every placed position. Without a map or positions, this is kept
     * pending (waitingToFocusOnAll) for the next initialState() or onResume().
     */
    public void showAllPoints(boolean animated) {
        CameraUpdate update = getCameraUpdateWithAllPoints();
        if (gMap == null || update == null) {
            waitingToFocusOnAll = true;
            return;
        }
        waitingToFocusOnAll = false;
        moveCamera(update, animated);
    }

    public void zoomOnLocation(LatLng latLng, boolean animated) {
        moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, userZoom), animated);
    }

    /**
     * While following, the camera centers on each new user location. Turning it on or off also
     * stops following a point.
     */
    public void setFollowingUser(boolean following) {
        followingUser = following;
        followedPoint = null;
        if (following && userLatLng != null) zoomOnLocation(userLatLng, true);
    }

    public void setFollowingUserAndPoint(@Nullable LatLng point) {
        setFollowingUserAndPoint(point, true);
    }

    /**
     * Keeps the point and the user's location in view, now and on each new user location. A null
     * point ends it.
     */
    public void setFollowingUserAndPoint(@Nullable LatLng point, boolean animated) {
        followedPoint = point;
        if (point != null) {
            followingUser = false;
            showPointAndUser(animated);
        }
    }

    /** Only the point while the user's location is unknown. */
    private void showPointAndUser(boolean animated) {
        if (followedPoint == null) return;
        if (userLatLng == null) {
            zoomOnLocation(followedPoint, animated);
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().include(followedPoint).include(userLatLng).build();
        moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding()), animated);
    }

    /** Called with each new location of the user. */
    protected void updateMyLocation(Location location) {
        userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (followingUser) zoomOnLocation(userLatLng, true);
        else if (followedPoint != null) showPointAndUser(true);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /** Shows all points if that was asked for before they could be shown. */
    public void onResume() {
        if (waitingToFocusOnAll) showAllPoints(false);
    }

    private void moveCamera(CameraUpdate update, boolean animated) {
        if (gMap == null) return;
        if (animated) gMap.animateCamera(update);
        else gMap.moveCamera(update);
    }

    /** Space kept free around the shown positions, in pixels. */
    private int padding() {
        return Math.round(PADDING_DP * view.getResources().getDisplayMetrics().density);
    }

    private static final float PADDING_DP = 40f;

    /** Where the marker image sits on its position. */
    public enum AnchorPlacement {
        CENTER(0.5f, 0.5f),
        CENTER_BOTTOM(0.5f, 1f);

        final float u;
        final float v;

        AnchorPlacement(float u, float v) {
            this.u = u;
            this.v = v;
        }
    }

    /** A marker image with its anchor. */
    public static class AnchoredBitmap {
        private final BitmapDescriptor icon;
        private final AnchorPlacement placement;

        /** Needs the map library initialised (MapsInitializer), as the image is turned into a marker icon here. */
        public AnchoredBitmap(Bitmap bitmap, AnchorPlacement placement) {
            this.icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            this.placement = placement;
        }

        /** Sets the image and anchor on the options and returns them. */
        public MarkerOptions set(MarkerOptions options) {
            return options.icon(icon).anchor(placement.u, placement.v);
        }
    }
}
