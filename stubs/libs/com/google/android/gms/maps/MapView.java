// Stand-in for com.google.android.gms.maps.MapView of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. A plain renderer: a FrameLayout that
// paints a blank ground with the map's circles, lines and markers (their images, or a dot), pans
// when dragged, and opens a marker's info window when the marker is tapped.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapView extends FrameLayout {
    private static final int GROUND_COLOR = 0xFFE8E4DA;
    private static final int DEFAULT_MARKER_COLOR = 0xFFE53935;
    private static final float DEFAULT_MARKER_DP = 14f;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int touchSlop;
    private View infoWindow;
    private Marker infoWindowMarker;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The options argument is ignored here, whereas the library's MapView applies the camera,
        // map type and gesture settings it carries; this stub's map always starts from its own
        // defaults.
        map = new GoogleMap(this);
    }

    /** Hands over the map on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // The stand-in keeps no state across instances and runs nothing in the background, so the
    // lifecycle calls have nothing to save, start or stop.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.onSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(GROUND_COLOR);

        paint.setStyle(Paint.Style.STROKE);
        for (CircleOptions circle : map.circles) {
            if (circle.getCenter() == null) continue;
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            float radius = (float) circle.getRadius() * map.pixelsPerMeter(circle.getCenter().latitude);
            canvas.drawCircle(map.screenX(circle.getCenter()), map.screenY(circle.getCenter()), radius, paint);
        }

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : map.polylines) {
            path.reset();
            boolean first = true;
            for (LatLng point : line.getPoints()) {
                if (first) path.moveTo(map.screenX(point), map.screenY(point));
                else path.lineTo(map.screenX(point), map.screenY(point));
                first = false;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (GoogleMap.PlacedMarker placed : map.markers) {
            MarkerOptions options = placed.options;
            if (options.getPosition() == null) continue;
            float left = markerLeft(options);
            float top = markerTop(options);
            Bitmap bitmap = options.getIcon() != null ? options.getIcon().getBitmap() : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, left, top, paint);
            } else {
                float size = defaultMarkerSize();
                paint.setColor(DEFAULT_MARKER_COLOR);
                canvas.drawCircle(left + size / 2, top + size / 2, size / 2, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(left + size / 2, top + size / 2, size / 6, paint);
            }
        }
    }

    private float defaultMarkerSize() {
        return DEFAULT_MARKER_DP * map.density();
    }

    private float markerWidth(MarkerOptions options) {
        Bitmap bitmap = options.getIcon() != null ? options.getIcon().getBitmap() : null;
        return bitmap != null ? bitmap.getWidth() : defaultMarkerSize();
    }

    private float markerHeight(MarkerOptions options) {
        Bitmap bitmap = options.getIcon() != null ? options.getIcon().getBitmap() : null;
        return bitmap != null ? bitmap.getHeight() : defaultMarkerSize();
    }

    private float markerLeft(MarkerOptions options) {
        return map.screenX(options.getPosition()) - options.getAnchorU() * markerWidth(options);
    }

    private float markerTop(MarkerOptions options) {
        return map.screenY(options.getPosition()) - options.getAnchorV() * markerHeight(options);
    }

    /** Shows one info window at a time above its marker; a null window closes it. */
    void setInfoWindow(View window, Marker marker) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = window;
        infoWindowMarker = window != null ? marker : null;
        if (window != null) addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow == null) return;
        GoogleMap.PlacedMarker placed = map.placedMarker(infoWindowMarker);
        if (placed == null || placed.options.getPosition() == null) return;
        int width = infoWindow.getMeasuredWidth();
        int height = infoWindow.getMeasuredHeight();
        // Centered over the marker image, its bottom on the image's top edge.
        int x = Math.round(markerLeft(placed.options) + markerWidth(placed.options) / 2 - width / 2f);
        int y = Math.round(markerTop(placed.options)) - height;
        infoWindow.layout(x, y, x + width, y + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Only single-finger dragging pans this stub: extra pointers fall to the
                    // default case and only the first pointer's coordinates are read. The
                    // library's MapView also zooms on pinch and double tap by default, which this
                    // stub never does.
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) onTap(event.getX(), event.getY());
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** A tap on a marker (the topmost one) opens its info window; a tap elsewhere closes it. */
    private void onTap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            MarkerOptions options = map.markers.get(i).options;
            if (options.getPosition() == null) continue;
            float left = markerLeft(options);
            float top = markerTop(options);
            if (x >= left && x <= left + markerWidth(options) && y >= top && y <= top + markerHeight(options)) {
                // With no marker click listener, the library by default also moves the camera to
                // center the tapped marker. This stub leaves the camera where it is and only asks
                // the marker to show its info window.
                map.markers.get(i).marker.showInfoWindow();
                return;
            }
        }
        setInfoWindow(null, null);
    }
}
