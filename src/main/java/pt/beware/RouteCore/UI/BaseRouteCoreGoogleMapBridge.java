/*
 * Draws a route, a list of map items or ready-made markers on a GoogleMap according to an
 * RCMapOptions built with the nested fluent builder. setOptions copies the options into fields and
 * runs setup, which clears earlier markers, cancels unfinished marker tasks, draws route stops and
 * the route line at once, and adds item markers through an AsyncTask that builds MarkerOptions in
 * the background and adds them on the UI thread. Each placed item widens the shared
 * latLngBoundsBuilder and is indexed by Marker and by title, and the title index drives
 * info-window contents and click routing. Subclasses supply the marker bitmaps.
 */
package pt.beware.RouteCore.UI;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.CFLocationManager;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.DualHashBidiMap;
import com.renleren.common.utils.MapHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.R;
import pt.beware.RouteCore.RCLocation;
import pt.beware.RouteCore.Route;
import pt.beware.RouteCore.RoutePoint;
import pt.beware.RouteCore.RouteType;

@SuppressWarnings("ALL")
public abstract class BaseRouteCoreGoogleMapBridge extends MapHelper {

    private static final String TAG = BaseRouteCoreGoogleMapBridge.class.getSimpleName();
    /**
     * Bold default typeface applied to the item name shown inside info windows.
     */
    private static Typeface MARKER_INFO_TYPEFACE = Typeface.DEFAULT_BOLD;

    private int margin;
    private boolean myLocation = true;
    private boolean showPointRadius = false;
    /**
     * Most recently started marker task; setup cancels it when unfinished so a new setup does not
     * keep adding markers from old options.
     */
    private AsyncTask<Void, Pair<MarkerOptions, MapItem>, Void> mAsyncTask;
    /**
     * Keeps the task started for route POIs, since the later call for options.points replaces
     * mAsyncTask and would otherwise leave the POI task out of reach of cancellation.
     */
    private AsyncTask<Void, Pair<MarkerOptions, MapItem>, Void> mRoutePoiTask;
    @Nullable protected Route route;
    @Nullable private RoutePoint point;
    @Nullable private Collection<? extends MapItem> points;
    @Nullable private Collection<MarkerOptions> markers2Draw;
    private EnumSet<Route.MapOptions> mapOptions;
    private MapContentType mapMode;
    private RCMapOptions options;
    protected int defaultColor = Color.BLACK;
    private LocationSource.OnLocationChangedListener onLocationChangedListener;

    /**
     * Two-way index between added Marker objects and their items; focusOnPoint uses the reverse
     * lookup to open the info window of an item's marker.
     */
    private DualHashBidiMap<Marker, MapItem> markers = new DualHashBidiMap<>();
    /**
     * Index from marker title to item, read by the info-window adapter and the click listener;
     * markers added from markers2Draw are not put here.
     */
    private HashMap<String, MapItem> markers2 = new HashMap<>();

    public BaseRouteCoreGoogleMapBridge(View view, GoogleMap gMap) {
        super(view, gMap);
    }

    public BaseRouteCoreGoogleMapBridge(View view, GoogleMap gMap, RCMapOptions mapOptions) {
        super(view, gMap);
        setOptions(mapOptions);
    }

    /**
     * The options must be non-null, since the my-location flag is read at once. The dirty flag is
     * cleared because the options are now applied, and the inherited camera fields are reset
     * before setup redraws everything.
     */
    public void setOptions(RCMapOptions mapOptions) {
        options = mapOptions;
        myLocation = options.isEnableMyLocation();
        mapMode = options.mode;
        route = options.route;
        point = options.point;
        points = options.points;
        markers2Draw = options.markers;
        userZoom = options.userZoom;
        options.setDirty(false);
        animateInitialCamera = !options.skipInitialAnimation;
        firstTimeInitialState = true;
        setup();
    }

    @SuppressLint("MissingPermission")
    protected void setup() {

       // With nothing to show it returns before clearing, so markers from earlier options stay on
       // the map.
       if (route == null && point == null && points == null && markers2Draw == null) {
            Log.i(TAG, "Nothing to display on Map.");
            return;
        }

        // Apaga tudo
        clearMarkers();

        // Cancelar a task
        if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) makes isCancelled() true, which the background loop checks before each
            // item.
            mAsyncTask.cancel(true);
        }
        if (mRoutePoiTask != null && mRoutePoiTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRoutePoiTask.cancel(true);
        }

        // Selecciona as opções
        if(route != null) {
            mapOptions = route.mapOptions();
        } else {
            // Without a route only DISPLAY_MAP is set, so no radius circles or route line are
            // drawn.
            mapOptions = EnumSet.of( Route.MapOptions.DISPLAY_MAP);
        }
        // The OR-assignment keeps the flag true once any route asked for radii, even after later
        // options whose route does not.
        showPointRadius |= mapOptions.contains(Route.MapOptions.DISPLAY_RADIUS);

        // NOT SHOW MAP
        if (!mapOptions.contains( Route.MapOptions.DISPLAY_MAP)) {
            Log.w(TAG, "mapOptions doesn't contain DISPLAY_MAP. Bailing out...");
            return;
        }

        // A fresh builder, so the bounds cover only what this setup places.
        latLngBoundsBuilder = new LatLngBounds.Builder();

        // Route mode: stops get markers at once, POI and user points are added in the background,
        // then the line is drawn; all three widen the bounds.
        if (mapMode == MapContentType.DISPLAY_ROUTE && this.route != null) {
            final List<RoutePoint> routePoints = this.route.getRoutePoints();

            placeRoutePointsOnMap(routePoints);

            final List<Point> pois = route.getPoisOfType(EnumSet.of(Point.PointType.POI, Point.PointType.user));
            placePOISOnMapAsync(pois);
            // Captured right after the POI call, because placePOISOnMapAsync(points) below assigns
            // mAsyncTask again.
            mRoutePoiTask = mAsyncTask;

            placeRouteLineOnMap(route);

        }

        if (gMap != null) {

            {
                //noinspection Convert2Lambda
                gMap.setOnInfoWindowClickListener(this.options.listener == null ? null : new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        MapItem mapItem = markers2.get(marker.getTitle());
                        if (mapItem != null) {
                            BaseRouteCoreGoogleMapBridge.this.options.listener.mapItemClicked(mapItem);
                        } else {
                            BaseRouteCoreGoogleMapBridge.this.options.listener.markerClicked(marker);
                        }
                    }
                });

                gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Nullable
                    @Override
                    public View getInfoContents(Marker marker) {
                        // Only indexed markers get the custom view; returning null for the others
                        // lets the map use its default contents.
                        MapItem pointRef = markers2.get(marker.getTitle());

                        if (pointRef != null) {
                            final TextView tv = new TextView(getContext());
                            tv.setTypeface(MARKER_INFO_TYPEFACE);
                            tv.setText(pointRef.getName());

                            int iconWH = ScalarExtensions.dp(16);
                            int padding = ScalarExtensions.dp(17);

                            Drawable drawable = getResources().getDrawable(R.drawable.map_check);
                            if (drawable != null) {
                                // Bounds are 17dp wide and 16dp tall, placing the check icon at
                                // the right of the name.
                                drawable.setBounds(0, 0, padding, iconWH);
                            }
                            tv.setCompoundDrawables(null, null, drawable, null);

                            int paddingDp4 = ScalarExtensions.dp(4);
                            tv.setCompoundDrawablePadding(paddingDp4);

                            return tv;
                        }
                        return null;
                    }

                    @Nullable
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Null keeps the map's default window frame, so getInfoContents only fills
                        // its inside.
                        return null;
                    }
                });

                if (markers2Draw != null) {
                    for (MarkerOptions markerOptions : markers2Draw) {
                        // Custom markers widen the bounds but are not indexed, so they get default
                        // info windows and their clicks go to markerClicked.
                        latLngBoundsBuilder.include(markerOptions.getPosition());
                        gMap.addMarker(markerOptions);
                    }
                }
            }



            // Seguir a localização do utilizador
            if (gMap != null && myLocation && CFLocationManager.hasPermission()) {
                gMap.setMyLocationEnabled(true);
            }
        }

        // Runs even without a map, so updateMyLocation still receives fixes.
        activateLocationTracking();

        // Items from the options are placed in every mode; in route mode this is the second call,
        // and each call ends with its own initialState.
        placePOISOnMapAsync(points);

        Log.d(TAG, "Setup completed!");
    }

    private void activateLocationTracking() {
        // The listener is created once and reused so that onStop deactivates the same instance
        // that activate received.
        if (onLocationChangedListener == null) {

            onLocationChangedListener = location -> {
                        if (location != null) BaseRouteCoreGoogleMapBridge.this.updateMyLocation(location);
                    };
        }
        MySightLocationManager.getManager().activate(onLocationChangedListener);
    }

    /**
     * Adds markers for the given items in a background task, then moves the camera to its initial state.
     * @param pois POIs a colocar no map
     */
    private void placePOISOnMapAsync(final Collection<? extends MapItem> pois) {
        // With no items or no map the camera goes straight to its initial state.
        if ((pois != null) && (gMap != null)) {

            if (markers == null) Log.e(TAG + ".placePOISOnMapAsync","markers == null");
            if (gMap == null) Log.e(TAG + ".placePOISOnMapAsync","gMap == null");

            mAsyncTask = new AsyncTask<Void, Pair<MarkerOptions, MapItem>, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    for (MapItem pPoint : pois) {
                        // Checked per item so a cancelled task stops publishing markers from
                        // outdated options.
                        if (isCancelled()) return null;

                        Log.d("MAP_BRIDGE", "Has location: " + pPoint.hasLocation());
                        // Items without a location are skipped; MapItem's default hasLocation
                        // returns false, so an implementation must override it to be shown.
                        if (!pPoint.hasLocation()) continue;

                        // MarkerOptions and the image are built off the UI thread; publishProgress
                        // hands each pair to onProgressUpdate, which runs on the UI thread where
                        // the map may be changed.
                        publishProgress(new Pair<>(makeMarkerOptions(pPoint), pPoint));
                    }

                    return null;
                }

                @SafeVarargs
                @SuppressWarnings("unchecked")
                @Override
                protected final void onProgressUpdate(Pair<MarkerOptions, MapItem>... values) {

                    try {
                        if (gMap != null) {
                            for (Pair<MarkerOptions, MapItem> value : values) {

                                if (value.first == null) Log.w(TAG + ".placePOISOnMapAsync", "value.first == null");
                                if (value.second == null) Log.w(TAG + ".placePOISOnMapAsync", "value.second == null");

                                Marker location = gMap.addMarker(value.first);
                                latLngBoundsBuilder.include(value.first.getPosition());
                                // Cached bounds and camera update are dropped because the builder
                                // just grew; placeMarker does the same.
                                latLngBounds = null;
                                cameraUpdateWithAllPoints = null;
                                markers.put(location, value.second);
                                // Keyed by getMarkerId, which matches the title makeMarkerOptions
                                // gave the marker, so info-window and click lookups find the item.
                                markers2.put(getMarkerId(value.second), value.second);
                                location.getId();
                            }
                        } else {
                            Log.e(TAG + ".placePOISOnMapAsync","gMap == null!!!");
                        }
                    } catch (Exception e) {
                        // An exception ends only this batch; the background loop keeps publishing
                        // later items.
                        Log.e(TAG, "" + e.getMessage(), e);
                    }

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Log.d(TAG, "placePOISOnMapAsync completed!");

                    // Called after all markers are added, so the initial camera can take in the
                    // full bounds.
                    initialState();
                }

            }.execute();

        } else {
            initialState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking resumes on start with the same listener instance.
        activateLocationTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        // With MySightLocationManager, updates stop entirely only when no route is set there.
        MySightLocationManager.getManager().deactivate(onLocationChangedListener);
    }

    /**
     * Places the route line on the map
     *
     * @param currentRoute the route to be placed
     */
    private void placeRouteLineOnMap(Route currentRoute) {

        if (gMap==null) return;

        // The line is drawn only when the route's map options include DISPLAY_ROUTE; its points
        // also widen the bounds.
        if (mapOptions.contains( Route.MapOptions.DISPLAY_ROUTE)) {

            List<RCLocation> lineAsLatLng = currentRoute.getLine();
            PolylineOptions lineOptions = new PolylineOptions();
            for (RCLocation loc : lineAsLatLng) {
                LatLng e = new LatLng(loc.getLatitude(), loc.getLongitude());
                lineOptions.add(e);
                latLngBoundsBuilder.include(e);
            }

            // Alpha 170 of 255 leaves the route colour about two-thirds opaque.
            final int lineColor = ColorUtils.setAlphaComponent(currentRoute.getColor(), 170);

            gMap.addPolyline(lineOptions.width(ScalarExtensions.dp(5)).color(lineColor));
        }
    }

    /**
     * Iterates through the arrayList and calls {@link #placeRoutePointOnMap(pt.beware.RouteCore.RoutePoint)}
     * for each one.
     *
     * @param routePoints the route points to be placed
     */
    private void placeRoutePointsOnMap(List<RoutePoint> routePoints) {
        for (RoutePoint routePoint : routePoints) {
            placeRoutePointOnMap(routePoint);
        }
    }

    /**
     * Based on the type of the {@param routePoint}, this method calls
     * {@link #placeMarker(pt.beware.RouteCore.Point)} for stops, or throws an exception for POIs.
     *
     * @param routePoint the route point to be placed
     */
    private void placeRoutePointOnMap(RoutePoint routePoint) {
        if (routePoint == null) return;

        // Only stops get markers here; POIs belong in the route's POI list rather than its route
        // points, and any other type is ignored.
        switch (routePoint.getType()) {
            case Stop:
                placeMarker(routePoint);
                break;
            case POI:
                throw new RuntimeException("POIs em Route Points????");
            default:
                break;
        }

    }

    /**
     * Places the provided {@param Point} on the map, with the showPointRadius default mode.
     *
     * @param point the point to be placed
     */
    private void placeMarker(Point point) {
        placeMarker(point, showPointRadius);
    }

    /**
     * Places the provided {@param Point} on the map, with the {@param showRadius} mode.
     *
     * @param point      point to be placed
     * @param showRadius true if the point radius shall also be placed on the map
     */
    private void placeMarker(Point point, boolean showRadius) {
        if (gMap == null) return;

        LatLng latLng = new LatLng(point.getLat(), point.getLng());
        // Widens the camera bounds and drops cached bounds so they are rebuilt with this point.
        latLngBoundsBuilder.include(latLng);
        latLngBounds = null;
        cameraUpdateWithAllPoints = null;
        Log.d(TAG, "Place marker");


        AnchoredBitmap pointImage = getPointImage(point);

        // The id string is both the marker title and the markers2 key, which the info-window
        // lookup relies on.
        String title = String.valueOf(point.getId());

        Marker pointMarker = gMap.addMarker(pointImage.set(new MarkerOptions().position(latLng).title(title)));
        markers.put(pointMarker, point);
        markers2.put(title, point);

        // The circle outline uses defaultColor with a 2-pixel stroke.
        if (showRadius) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(point.getRadius()) // In meters
                    .strokeColor(defaultColor)
                    .strokeWidth(2);

            gMap.addCircle(circleOptions);
        }
    }

    public void focusOnPoint(MapItem mapItem) {
        focusOnPoint(mapItem, true);
    }

    public void focusOnPoint(MapItem mapItem, boolean showWindow) {

        // Zooms to the item, opens its info window when it has an indexed marker, then clears the
        // follow target by passing null.
        zoomOnLocation(new LatLng(mapItem.getItemLatitude(), mapItem.getItemLongitude()), showWindow);

        Marker key = markers.getKey(mapItem);
        if (key != null) key.showInfoWindow();

        setFollowingUserAndPoint(null);
    }

    public void focusOnPointAndUser(@NonNull MapItem mapItem, boolean isNearby) {
        // Fails with an assertion error on null despite the annotation, before any follow state
        // changes.
        Assert.assertNotNull(mapItem);
        setFollowingUserAndPoint(new LatLng(mapItem.getItemLatitude(), mapItem.getItemLongitude()), isNearby);
    }

    private MarkerOptions makeMarkerOptions(MapItem pPoi) {
        LatLng latLng = new LatLng(pPoi.getItemLatitude(), pPoi.getItemLongitude());

        AnchoredBitmap pointImage = getPointImage(pPoi);

        return pointImage.set(new MarkerOptions().position(latLng).title(getMarkerId(pPoi)));
    }

    @NonNull
    private String getMarkerId(MapItem pPoi) {
        // Items with id 0 get a composite key; for example latitude 1.5, longitude 2.5 and title A
        // give 1.5,2.5,A.
        if (pPoi.getId() != 0) return String.valueOf(pPoi.getId());
        else return String.format("%s,%s,%s", pPoi.getItemLatitude(), pPoi.getItemLongitude(), pPoi.getTitle());
    }

    private AnchoredBitmap getPointImage(MapItem pPoi) {
        // Route-point images are used only in route mode, for a RoutePoint of a non-null
        // sequential route; otherwise a Point gets the POI image and any other item the hotel
        // image. A RoutePoint shown through displayPoints therefore gets the POI image.
        if (mapMode == MapContentType.DISPLAY_POIS || !(pPoi instanceof RoutePoint) || route == null || route.getType() != RouteType.sequential) {
            if (pPoi instanceof Point) {
                return getPoiImage(pPoi);
            }
            return getHotelImage(pPoi);
        }else{
            return getRoutePointImage((RoutePoint)pPoi);
        }
    }

    protected abstract AnchoredBitmap getRoutePointImage(RoutePoint pPoi);

    protected abstract AnchoredBitmap getHotelImage(MapItem pPoi);

    protected abstract AnchoredBitmap getPoiImage(MapItem pPoi);

    /**
     * Contract for anything shown on the map; each default returns null, 0 or false, so an
     * implementation that overrides nothing is skipped by the marker task.
     */
    public interface MapItem {
        default Double getItemLatitude() {
            return null;
        }

        default Double getItemLongitude() {
            return null;
        }

        default int getId() {
            return 0;
        }

        default String getName() {
            return null;
        }

        default String getTitle() {
            return null;
        }

        default boolean hasLocation(){
            return false;
        }
    }

    /**
     * Fluent builder passed to setOptions. The display and listener methods mark it dirty;
     * setEnableMyLocation and onDirectionsListener do not, and setOptions clears the flag.
     */
    public static class RCMapOptions {

        private Route route;
        public RoutePoint point;
        private MapContentType mode;
        private OnPointClick listener;
        public List<? extends MapItem> points;
        private List<? extends MapItem> areas;
        private Collection<MarkerOptions> markers;
        private int userZoom = 18;
        private boolean mDirty;
        private boolean enableMyLocation = true;
        @Nullable
        public Runnable onDirectionsListener;
        public boolean skipInitialAnimation = false;

        public RCMapOptions() {
        }

        public RCMapOptions(@NonNull RCMapOptions copy) {
            route = copy.route;
            point = copy.point;
            mode = copy.mode;
            listener = copy.listener;
            points = copy.points;
            markers = copy.markers;
            userZoom = copy.userZoom;
            mDirty = copy.mDirty;
            enableMyLocation = copy.enableMyLocation;
            onDirectionsListener = copy.onDirectionsListener;
            skipInitialAnimation = copy.skipInitialAnimation;
        }

        @Override
        public boolean equals(Object o) {
            // Equality covers route, point, mode, points and markers only, matching hashCode;
            // listener, zoom and the flags are ignored.
            if (o instanceof RCMapOptions) {
                RCMapOptions o2 = (RCMapOptions) o;
                return CodeUtils.equals(o2.route, route) && CodeUtils.equals(o2.point, point) && CodeUtils.equals(o2.mode, mode) && CodeUtils.equals(o2.points, points) && CodeUtils.equals(o2.markers, markers);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return CodeUtils.hash(RCMapOptions.class.getSimpleName(), route, point, mode, points, markers);
        }

        public RCMapOptions displayRoute(Route pRoute) {
            route = pRoute;
            // Clears the single point so only the route is shown; points and markers are kept.
            point = null;
            mode = MapContentType.DISPLAY_ROUTE;
            mDirty = true;
            return this;
        }

        public RCMapOptions clickListener(OnPointClick pOnPOIClick ) {
            listener = pOnPOIClick;
            mDirty = true;
            return this;
        }

        public <T extends MapItem> RCMapOptions displayPoints(List<T> pPoints) {
            this.points = pPoints;
            // Switches to item mode; a route set earlier stays and still selects the map options,
            // but it is no longer drawn.
            mode = MapContentType.DISPLAY_POIS;
            mDirty = true;
            return this;
        }

        public <T extends MapItem> RCMapOptions displayPoint(T pPoint) {
            // Wraps the single item in a new list so it takes the same path as displayPoints.
            List<T> objects = new ArrayList<>();
            objects.add(pPoint);
            this.points = objects;
            mode = MapContentType.DISPLAY_POIS;
            mDirty = true;

            return this;
        }

        public RCMapOptions displayMarkers(Collection<MarkerOptions> pMarkers) {
            // Extra markers leave the mode unchanged and are drawn alongside whatever else is
            // shown.
            markers = pMarkers;
            mDirty = true;
            return this;
        }

        public RCMapOptions setEnableMyLocation(boolean enable) {
            enableMyLocation = enable;
            return this;
        }

        public boolean isEnableMyLocation() {
            return enableMyLocation;
        }

        /** Same as {@link #isEnableMyLocation()}; with the setter it makes a Kotlin property. */
        public boolean getEnableMyLocation() {
            return enableMyLocation;
        }

        public boolean isDirty() {
            return mDirty;
        }

        public void setDirty(boolean pDirty) {
            mDirty = pDirty;
        }

        public RCMapOptions onDirectionsListener(Runnable pRunnable) {
            onDirectionsListener = pRunnable;
            return this;
        }
    }

    private enum MapContentType {
        DISPLAY_ROUTE, DISPLAY_POIS
    }

    /**
     * Both callbacks do nothing by default, so callers override only the one they need.
     */
    public static class OnPointClick {
        public void markerClicked(Marker pMarker ) {}
        public void mapItemClicked(BaseRouteCoreGoogleMapBridge.MapItem pPoint) {}
    }
}
