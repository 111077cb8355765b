/*
 * Turns route points into AR target markers, each with a bitmap for the camera view and a radar
 * icon chosen by point type. The stop, POI and pub bitmaps are static and shared by all instances.
 * They are decoded once by the first constructor, while the AR arrow bitmap on TargetMarker is
 * decoded again by every constructor.
 */
package com.zalletra.ar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.TargetMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RoutePoint;

public class ArDataSource extends DataSource {

    private static final String TAG = ArDataSource.class.getSimpleName();
    /**
     * getMarkers appends to this list on every call and returns the list itself.
     */
    private List<Marker> cachedMarkers = new ArrayList<>();

    protected static Bitmap stopBitmap;
    protected static Bitmap poiBitmap;
    protected static Bitmap pubBitmap;
    private Collection<Point> points;

    public ArDataSource(@NonNull Resources res, Collection<Point> points) {
        this(res);
        this.points = points;
    }

    /**
     * Loads the shared marker and radar bitmaps.
     */
    public ArDataSource(@NonNull Resources res) {
        // This form leaves points null; getMarkers iterates points, so it needs the two-argument
        // constructor.
        getBitmaps(res);
    }

    private void getBitmaps(Resources res) {
        // stopBitmap acts as the flag for all three bitmaps: once it is set, all three decodes are
        // skipped.
        if (stopBitmap == null) {
            stopBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_stop);
            poiBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_poi);
            pubBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_pub);
        }

        TargetMarker.ArMarker = BitmapFactory.decodeResource(res, R.drawable.ar);
    }

    public List<Marker> getMarkers() {
        for (Point point : points) {
            TargetMarker marker;
            // Route points and POIs that have a gallery image use that image at 50 dp; every other
            // point uses the icon MySightPOI.iconForPOI returns for it.
            if (point instanceof RoutePoint || (point.getType() == Point.PointType.POI && point.getFirstGalleryUrl() != null)) {
                marker = getTargetMarker(point, UIL.getImage(point.getFirstGalleryUrl(), ScalarExtensions.dp(50)));
            } else {
                marker = getTargetMarker(point, MySightPOI.iconForPOI(point, ScalarExtensions.dp(50)));
            }
            assignRadarIcon(marker, point);
            cachedMarkers.add(marker);
        }
        return cachedMarkers;
    }

    private TargetMarker getTargetMarker(Point p, Bitmap b) {
        Log.v(TAG, p.getName() + " " + p.getLat() + "," + p.getLng());
        // Altitude is always passed as 0.0.
        return new TargetMarker(p.getName(), p.getLat(), p.getLng(), 0.0, b);
    }

    protected void assignRadarIcon(Marker marker, Point point) {
        // Only Stop and POI points get a radar icon here; other types keep the marker's initial
        // radarIcon.
        switch (point.getType()) {
            case Stop:
                marker.radarIcon = stopBitmap;
                break;
            case POI:
                marker.radarIcon = poiBitmap;
                break;
        }
    }
}
