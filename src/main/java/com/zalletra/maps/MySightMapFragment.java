/*
 * Hosts a Google map in a fragment and drives its camera through a RouteCoreGoogleMapBridge. A
 * mode button cycles between following the user, focusing a single point and showing all points,
 * and a directions button appears when the options describe exactly one point. onCreateView
 * inflates the layout once, checks Play Services and adds a map view; when the map is ready,
 * configure() builds the bridge, applies the options, sets the initial mode and completes
 * afterInit. Options set before the bridge exists are held via configureWhenIsShow and applied by
 * configure() on resume or on a visibility change. Touching the map drops back to MANUAL mode.
 */
package com.zalletra.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.renleren.common.extensions.ImageViewExtensionsKt;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.GooglePlay;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.uris.OpenDirections;
import com.renleren.common.widgets.CFMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.Fragment;
import com.zalletra.util.Utils;

import java.util.List;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;
import pt.beware.common.Localization;

public class MySightMapFragment extends Fragment {
  private static final String TAG = "MySightMapFragment";

  private ViewGroup viewGroup;
  private CFMapView mapView;
  private GoogleMap map;
  private boolean servicesAvailable;
  private boolean configureWhenIsShow;
  /**
   * Used as the screen name until onCreateView reads a title from the arguments.
   */
  private String mTitle = "[MapFragment]";

  public BaseRouteCoreGoogleMapBridge.RCMapOptions mapOptions;

  @Nullable private Button directionsButton;
  @Nullable private View overlayView;
  @Nullable private BaseRouteCoreGoogleMapBridge mapBridge;

  public void setOnOverlayClickListener(View.OnClickListener overlayClick) {
    if (overlayClick != null) {
      if (overlayView == null) {
        overlayView = new View(getActivity());
        // -1 is MATCH_PARENT for width and height, so the overlay covers the whole root, and
        // bringToFront puts it above the map to catch taps. viewGroup must already exist, so this
        // needs onCreateView to have run.
        viewGroup.addView(overlayView, -1, -1);
        overlayView.bringToFront();
      }
      overlayView.setOnClickListener(overlayClick);
    } else {
      // A null listener removes the overlay and clears the field, so the next listener gets a
      // fresh overlay.
      ViewExtensions.remove(overlayView);
      overlayView = null;
    }
  }

  public enum MapMode {
    MANUAL, USER, POINT, ALL;

    /**
     * With several points the cycle is MANUAL or USER, then ALL, USER, ALL. With a single point it
     * is MANUAL or USER, then POINT, ALL, POINT.
     */
    public MapMode next(boolean isSinglePoint) {
      switch (this) {
        case MANUAL:
        case USER:
          return isSinglePoint ? POINT : ALL;
        case POINT:
          return ALL;
        case ALL:
          return isSinglePoint ? POINT : USER;
        //noinspection UnnecessaryDefault
        default:
          throw new RuntimeException("Not all cases implemented on the switch.");
      }
    }
  }

  protected MapMode currentMode = MapMode.MANUAL;
  protected ImageButton modeButton;

  public View getModeButton() {
    return modeButton;
  }

  /**
   * Completed the first time the map is ready and configured; trySetResult ignores any later
   * attempt.
   */
  TaskCompletionSource<Void> afterInit = new TaskCompletionSource<>();

  public Task<Void> afterInit() {
    return afterInit.getTask();
  }

  @Nullable public BaseRouteCoreGoogleMapBridge getMapBridge() {
    return mapBridge;
  }

  protected void configure() {
    // Each call builds a new bridge in place of the old one and applies the options only if some
    // are set.
    mapBridge = new RouteCoreGoogleMapBridge(mapView, map);
    if (mapOptions != null) mapBridge.setOptions(mapOptions);

    // The mode button is set up only when the map and its UI settings exist, because
    // setupModeButton uses map.getUiSettings().
    if (map != null && map.getUiSettings() != null) {
      map.getUiSettings().setZoomControlsEnabled(false);
      map.getUiSettings().setMapToolbarEnabled(false);

      setupModeButton();
    }

    // The initial mode is POINT for a single point and ALL otherwise, animated unless the options
    // ask to skip the initial animation.
    mapBridge.setInitialState(() -> setMode(isSinglePoint() ? MapMode.POINT : MapMode.ALL, mapOptions == null || !mapOptions.skipInitialAnimation));
  }

  public CFMapView getMapView() {
    return mapView;
  }

  public View getRootView() {
    return viewGroup;
  }

  @Nullable @Override protected String getScreenName() {
    return mTitle;
  }

  public static Bundle screenNameBundle(String mTitle) {
    Bundle bundle = new Bundle();
    bundle.putString("title", mTitle);
    return bundle;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.v(TAG, "onCreateView");

    Bundle arguments = getArguments();
    // If the arguments have no "title" entry, getString returns null and that replaces the default
    // title.
    if (arguments != null) mTitle = arguments.getString("title");
    else Log.i(TAG, "No title!");

    // On a later call the existing root goes through ViewExtensions.remove and is reused, skipping
    // inflation and map setup.
    if (viewGroup != null) return ViewExtensions.remove(viewGroup);

    viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_map_fragment, container, false);

    // This runs before the Play Services check, so the directions button can appear even when no
    // map is created.
    setupDirectionsButton(getPointIfSingle());

    servicesAvailable = GooglePlay.isAvailable(getActivity());
    if (!servicesAvailable) {
      GooglePlay.displayGooglePlayInstallerDialog(getActivity());
      // Without Play Services no map view is created, and servicesAvailable stays false so onPause
      // and onDestroy leave mapView alone.
      return viewGroup;
    }

    configureWhenIsShow = false;

    mapView = createAndAttachMapView(viewGroup);
    mapView.onCreate(savedInstanceState);

    // The map arrives asynchronously, so configure() and afterInit run only after this callback
    // fires.
    mapView.getMapAsync(googleMap -> {
      map = googleMap;
      configure();
      if (mapBridge != null) mapBridge.waitingToFocusOnAll = false;
      afterInit.trySetResult(null);
    });

    return viewGroup;
  }

  protected void setupModeButton() {
    modeButton = (ImageButton) viewGroup.findViewById(R.id.mode_button);
    Utils.setElevation(modeButton, true);
    ImageViewExtensionsKt.tint(modeButton, Color.DKGRAY);

    modeButton.setVisibility(View.VISIBLE);
    // The built-in my-location button is turned off so the mode button is the only camera control.
    map.getUiSettings().setMyLocationButtonEnabled(false);

    // Each tap moves to the next mode, e.g. from ALL with several points to USER.
    modeButton.setOnClickListener(v -> setMode(currentMode.next(isSinglePoint())));
  }

  public void setMode(MapMode mode) {setMode(mode, true);}

  public void setMode(MapMode mode, boolean animated) {
    Log.d("MAPS", "Set map mode");

    // Without a bridge the camera is left alone, but the icon and currentMode are still updated.
    if (mapBridge != null) {
      switch (mode) {
        case USER:
          mapBridge.setFollowingUser(true);
          break;
        case MANUAL:
          mapBridge.setFollowingUser(false);
          break;
        case POINT:
          // If there is no single point, POINT leaves the camera and the follow state unchanged.
          BaseRouteCoreGoogleMapBridge.MapItem item = getPointIfSingle();
          if (item != null) {
            mapBridge.setFollowingUser(false);
            mapBridge.focusOnPoint(item, animated);
          }
          break;
        case ALL:
          mapBridge.setFollowingUser(false);

          item = getPointIfSingle();
          // With a single point, ALL frames that point together with the user; otherwise it fits
          // all points.
          if (item != null) mapBridge.focusOnPointAndUser(item, animated);
          else mapBridge.showAllPoints(animated);
          break;
      }
    }

    setModeOnButton(mode);

    currentMode = mode;
  }

  private void setModeOnButton(MapMode mode) {
    int resource;
    switch (mode) {
      case USER:
        resource = R.drawable.map_user;
        break;
      case MANUAL:
        resource = R.drawable.map_manual;
        break;
      case POINT:
        //noinspection ConstantConditions
        resource = R.drawable.aug_reality;
        break;
      case ALL:
        // In ALL mode with a single point the icon is map_next, since the next tap returns to
        // POINT.
        resource = getPointIfSingle() != null ? R.drawable.map_next : R.drawable.map_all;
        break;
      default:
        throw new RuntimeException("Unknown MapMode");
    }
    modeButton.setImageResource(resource);
  }

  @Nullable public Button setupDirectionsButton() {return setupDirectionsButton(getPointIfSingle());}

  public void hideDirectionsButton() {
    if (directionsButton != null) directionsButton.setVisibility(View.GONE);
  }

  @Nullable public Button getDirectionsButton() {
    return directionsButton;
  }

  @Nullable public Button getOrSetupDirectionsButton() {
    if (directionsButton == null) {
      setupDirectionsButton();
    }
    return directionsButton;
  }

  @Nullable protected Button setupDirectionsButton(@Nullable BaseRouteCoreGoogleMapBridge.MapItem item) {
    // Returns null, leaving the button untouched, when the options don't describe exactly one
    // point.
    if (item == null) return null;

    // The lookup and styling happen once. Later calls only refresh the text, the visibility and
    // the click handler, which captures the current item.
    if (directionsButton == null) {
      directionsButton = (Button) viewGroup.findViewById(R.id.directions);
      BaseApp.theme().setColorsOnButtonOverWhite(directionsButton);
      Utils.setElevation(directionsButton, true);
    }

    directionsButton.setText(Localization.tf("Label_wdaa_get_directions"));
    directionsButton.setVisibility(View.VISIBLE);
    directionsButton.setOnClickListener(v -> {
      // The optional hook runs before the directions for the item's name and coordinates are
      // opened.
      if (mapOptions != null && mapOptions.onDirectionsListener != null) {
        mapOptions.onDirectionsListener.run();
      }
      OpenDirections.stuff(getActivity(), item.getName(), item.getItemLatitude(), item.getItemLongitude());
    });

    return directionsButton;
  }

  public boolean isSinglePoint() {
    return getPointIfSingle() != null;
  }

  @Nullable protected BaseRouteCoreGoogleMapBridge.MapItem getPointIfSingle() {
    if (mapOptions == null) return null;

    Point point = mapOptions.point;
    List<? extends BaseRouteCoreGoogleMapBridge.MapItem> points = mapOptions.points;

    // Examples: a point with null or empty points gives that point. Points [p] with no point, or
    // with point equal to p, gives p. Two points, or a point with points [q] where q differs,
    // gives null.
    if (point != null && CFListUtils.isEmpty(points)) return point;

    if (points != null && points.size() == 1 && (point == null || point.equals(points.get(0)))) {
      return points.get(0);
    }

    return null;
  }

  private CFMapView createAndAttachMapView(ViewGroup parent) {
    CFMapView mapView = new CFMapView(getActivity(), new GoogleMapOptions());
    // Touching the map hands control back to the user
    mapView.setOnMapTouchListener(event -> {
      // The check means a continuing touch switches mode only once, not on every event.
      if (currentMode != MapMode.MANUAL) setMode(MapMode.MANUAL);
    });
    // Index 0 puts the map below the root's other children, so the buttons stay on top.
    parent.addView(mapView, 0);
    MapsInitializer.initialize(getActivity());
    return mapView;
  }

  @Override public void onStart() {
    super.onStart();
    if (mapBridge != null) mapBridge.onStart();
  }

  @Override public void onStop() {
    super.onStop();
    if (mapBridge != null) mapBridge.onStop();
  }

  @Override public void onPause() {
    super.onPause();
    // The guard keeps pause and destroy calls away from a map view that was never created.
    if (servicesAvailable) mapView.onPause();

  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (servicesAvailable) mapView.onDestroy();
  }

  @Override public void onResume() {
    super.onResume();
    if (mapBridge != null) mapBridge.onResume();

    if (servicesAvailable && mapView != null) mapView.onResume();

    // Runs a configure() deferred by setRCMapOptions, once a map view exists.
    if (configureWhenIsShow && mapView != null) {
      configure();
      configureWhenIsShow = false;
    }
  }

  public void setRCMapOptions(BaseRouteCoreGoogleMapBridge.RCMapOptions mapOptions) {
    if (mapOptions == null) {
      Log.w(TAG, "options == null");
      return;
    }
    this.mapOptions = mapOptions;

    // Before the bridge exists, the options are stored and configure() is deferred; afterwards
    // they go straight to the bridge.
    if (mapBridge == null) configureWhenIsShow = true;
    else mapBridge.setOptions(mapOptions);
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (configureWhenIsShow) {
      configure();
      configureWhenIsShow = false;
    } else if (isVisibleToUser && mapOptions != null && mapOptions.isDirty()) {
      setRCMapOptions(mapOptions);
    }
  }

  @Nullable public GoogleMap getMap() {
    return map;
  }

  public Task<GoogleMap> getMapTask() {
    // Returns at once when the map is ready; otherwise asks the map view again, which needs
    // mapView to have been created in onCreateView.
    if (map != null) {
      return Task.forResult(map);
    }

    TaskCompletionSource<GoogleMap> tcs = new TaskCompletionSource<>();
    mapView.getMapAsync(tcs::setResult);
    return tcs.getTask();
  }

  public ViewGroup getViewToDisallowInterceptTouchEvent() {
    // Delegates to the map view, which must already exist.
    return mapView.getViewToDisallowInterceptTouchEvent();
  }

  public void setViewToDisallowInterceptTouchEvent(final ViewGroup viewToDisallowInterceptTouchEvent) {
    mapView.setViewToDisallowInterceptTouchEvent(viewToDisallowInterceptTouchEvent);
  }
}
