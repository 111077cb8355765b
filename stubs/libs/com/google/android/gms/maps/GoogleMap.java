// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. A plain renderer: it keeps the
// markers, lines, circles, camera and listeners, and its MapView draws them on a blank ground.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** A marker and what it was made from, for drawing and hit tests. */
    static final class PlacedMarker {
        final Marker marker;
        final MarkerOptions options;

        PlacedMarker(Marker marker, MarkerOptions options) {
            this.marker = marker;
            this.options = options;
        }
    }

    private final MapView view;
    final List<PlacedMarker> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    final List<CircleOptions> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), Mercator.MIN_ZOOM, 0, 0);
    // A camera update that needs the map's size, kept until the map has one.
    private CameraUpdate pendingUpdate;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private int nextMarkerId;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] self = new Marker[1];
        Marker marker = new Marker("m" + nextMarkerId++, options, () -> showInfoWindow(self[0]));
        self[0] = marker;
        markers.add(new PlacedMarker(marker, options));
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
        return new Polyline();
    }

    public Circle addCircle(CircleOptions options) {
        circles.add(options);
        view.invalidate();
        return new Circle();
    }

    /** Removes every marker, line and circle, and closes the info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        view.setInfoWindow(null, null);
        view.invalidate();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Kept only: the stand-in has no location of its own to draw. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.resolver.resolve(camera, view.getWidth(), view.getHeight(), density());
        if (position == null) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        camera = position;
        view.requestLayout();
        view.invalidate();
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Called by the MapView once it has a size. */
    void onSizeChanged() {
        if (pendingUpdate != null) moveCamera(pendingUpdate);
    }

    /** Moves the camera target by a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        double world = Mercator.worldSize(camera.zoom, density());
        double x = Mercator.x(camera.target.longitude) - dx / world;
        double y = Mercator.y(camera.target.latitude) - dy / world;
        x = ((x % 1.0) + 1.0) % 1.0;
        y = Math.max(0, Math.min(1, y));
        camera = new CameraPosition(Mercator.latLng(x, y), camera.zoom, camera.tilt, camera.bearing);
        pendingUpdate = null;
        view.requestLayout();
        view.invalidate();
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Screen x of a point, relative to the view's left edge. */
    float screenX(LatLng point) {
        double world = Mercator.worldSize(camera.zoom, density());
        return (float) (Mercator.wrapDelta(Mercator.x(camera.target.longitude), Mercator.x(point.longitude)) * world + view.getWidth() / 2.0);
    }

    /** Screen y of a point, relative to the view's top edge. */
    float screenY(LatLng point) {
        double world = Mercator.worldSize(camera.zoom, density());
        return (float) ((Mercator.y(point.latitude) - Mercator.y(camera.target.latitude)) * world + view.getHeight() / 2.0);
    }

    /** Pixels per meter on the ground at a latitude. */
    float pixelsPerMeter(double latitude) {
        double earthCircumference = 40075016.686;
        double metersAcross = earthCircumference * Math.cos(Math.toRadians(latitude));
        return (float) (Mercator.worldSize(camera.zoom, density()) / Math.max(1, metersAcross));
    }

    /**
     * Opens the marker's info window: the adapter's window, or its contents in a plain frame, or
     * else the title in a plain frame. Nothing opens for a marker without title or adapter view.
     */
    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) window = frame(contents);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setTextColor(Color.BLACK);
            title.setText(marker.getTitle());
            window = frame(title);
        }
        if (window != null) {
            window.setOnClickListener(v -> {
                if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
            });
        }
        view.setInfoWindow(window, marker);
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(view.getContext());
        int padding = Math.round(8 * density());
        frame.setPadding(padding, padding, padding, padding);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    PlacedMarker placedMarker(Marker marker) {
        for (PlacedMarker placed : markers) if (placed.marker == marker) return placed;
        return null;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
