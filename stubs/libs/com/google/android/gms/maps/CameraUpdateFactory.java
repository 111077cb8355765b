// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. Written from the project's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, Mercator.clampZoom(zoom), current.tilt, current.bearing));
    }

    /**
     * Centers the bounds and takes the highest zoom at which they fit in the map less padding pixels
     * on each side. Waits for the map to have a size.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0) return null;
            double west = Mercator.x(bounds.southwest.longitude);
            double east = Mercator.x(bounds.northeast.longitude);
            if (east < west) east += 1.0;
            double north = Mercator.y(bounds.northeast.latitude);
            double south = Mercator.y(bounds.southwest.latitude);

            double worldAtZoom0 = Mercator.worldSize(0, density);
            double availableWidth = Math.max(1, width - 2 * padding);
            double availableHeight = Math.max(1, height - 2 * padding);
            double zoomX = east > west ? Math.log(availableWidth / (worldAtZoom0 * (east - west))) / Math.log(2) : Mercator.MAX_ZOOM;
            double zoomY = south > north ? Math.log(availableHeight / (worldAtZoom0 * (south - north))) / Math.log(2) : Mercator.MAX_ZOOM;

            LatLng center = Mercator.latLng(((west + east) / 2) % 1.0, (north + south) / 2);
            return new CameraPosition(center, Mercator.clampZoom(Math.min(zoomX, zoomY)), current.tilt, current.bearing);
        });
    }
}
