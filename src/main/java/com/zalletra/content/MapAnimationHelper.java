/*
 * Moves an embedded map between its slot in a scrolling detail page and a fullscreen area under
 * the nav bar. makeMapFullscreen pads the list so it can scroll to maxScroll and locks scrolling.
 * It swaps the overlay click for a nav bar close button, then posts an animation that grows the
 * map's height and moves its top up to the nav bar. In an EntityDetailActivity, a separate overlay
 * map placed over the embedded one is animated instead. makeMapRegular reverses this, shrinking
 * back to the recorded height and fading out the buttons and padding. When the shrink ends, it
 * sets the map mode, copying the overlay camera first when an overlay was used.
 */
package com.zalletra.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.SimpleAnimatorListener;
import com.renleren.common.utils.ViewUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.zalletra.app.NavBar;
import com.zalletra.customViews.GUObservableListView;
import com.zalletra.maps.MySightMapFragment;

public class MapAnimationHelper {

	/**
	 * The embedded map's height, recorded on going fullscreen; the shrink animation returns to
	 * this value.
	 */
	private int mapHeight;

	private final Fragment fragment;
	private MySightMapFragment mapFragment;
	private MySightMapFragment overlayMapFragment;

	private View mapRootView;
	private View overlayMapView;

	private int maxScroll;
	private NavBar navbar;
	private GUObservableListView scrollView;
	/**
	 * Checked by the overlay click and the close button so each mode is not entered twice.
	 */
	private boolean isMapFullscreen;

	public MapAnimationHelper(Fragment fragment, MySightMapFragment mapFragment, NavBar navbar, GUObservableListView scrollView, int maxScroll) {
		this.fragment = fragment;
		this.mapFragment = mapFragment;
		this.mapRootView = mapFragment.getRootView();
		this.maxScroll = maxScroll;
		this.navbar = navbar;
		this.scrollView = scrollView;

		// The my-location button is off once the map loads in regular mode; the fullscreen
		// animation turns it on.
		this.mapFragment.getMapTask().onSuccess(task -> {
			task.getResult().getUiSettings().setMyLocationButtonEnabled(false);
			return null;
		});

		this.mapFragment.setOnOverlayClickListener(view -> {
			if (!isMapFullscreen) {
				makeMapFullscreen();
			}
		});

		// The mode button starts hidden and fades in with the fullscreen animation.
		ViewUtils.setAlphaVisibility(0, mapFragment.getModeButton());
	}

	public boolean isMapFullscreen() {
		return isMapFullscreen;
	}

	private void updatePaddingNow() {
		int scrollViewVisibleHeight = scrollView.getHeight() - scrollView.getCurrentScrollY();
		int mapBottomMarginPosition = ViewUtils.getVerticalPositionOfViewInActivity(fragment.getActivity(), mapRootView) + mapRootView.getHeight();

		// Pads the list so it can scroll maxScroll further. Example: height 1000, scrolled 0,
		// maxScroll 300, map bottom at 900 gives 400; a negative result becomes 0.
		int paddingNeeded = (scrollViewVisibleHeight + maxScroll) - mapBottomMarginPosition;
		ViewExtensions.setPadBottom(scrollView, Math.max(0, paddingNeeded));
		Log.i("Set Scroll View Padding to " + scrollView.getPaddingBottom());
	}

	public void makeMapFullscreen() {
		isMapFullscreen = true;
		updatePaddingNow();
		// The animation runs on a later pass of the main loop, after the padding change above has
		// been requested.
		new Handler().post(this::animateMapToFullscreen);
		scrollView.setScrollingEnabled(false);
		mapFragment.setOnOverlayClickListener(null);
		mapFragment.setupDirectionsButton();
		navbar.setDefaultCloseButton(v -> {
			if (isMapFullscreen) makeMapRegular();
		});

	}

	public void makeMapRegular() {
		isMapFullscreen = false;
		animateMapToRegular();
		navbar.setBackButton();
		scrollView.setScrollingEnabled(true);
		mapFragment.setOnOverlayClickListener(v -> {
			if (!isMapFullscreen) makeMapFullscreen();
		});
	}

	public void animateMapToFullscreen() {
		View targetMapView;
		int topY;
		FragmentActivity activity = fragment.getActivity();
		if (activity instanceof EntityDetailActivity) {
			overlayMapFragment = ((EntityDetailActivity) activity).getOverlayMapFragment();
			this.overlayMapView = overlayMapFragment.getRootView();
			targetMapView = overlayMapView;
			// The overlay is laid over the embedded map with the same size and top, so the growth
			// starts from where the map appears.
			topY = ViewUtils.getVerticalPositionOfViewInActivity(fragment.getActivity(), mapRootView);

			final FrameLayout.LayoutParams mapLayoutParams = new FrameLayout.LayoutParams(mapRootView.getWidth(), mapRootView.getHeight());
			mapLayoutParams.topMargin = topY;
			targetMapView.setLayoutParams(mapLayoutParams);

			targetMapView.setVisibility(View.VISIBLE);
		} else {
			targetMapView = mapFragment.getRootView();
			topY = (int) targetMapView.getY();
		}

		mapHeight = mapRootView.getHeight();
		int h = navbar.getHeight();

		// If the list is not past maxScroll, it scrolls down to exactly maxScroll over one second,
		// alongside the 500 ms resize.
		if (scrollView.getCurrentScrollY() <= maxScroll) {
			int dy = maxScroll - scrollView.getCurrentScrollY();
			scrollView.smoothScrollBy(dy, 1000);
		}

		final Button directions = mapFragment.getOrSetupDirectionsButton();
		final View modeButton = mapFragment.getModeButton();
		ViewUtils.setAlphaVisibility(0, directions, modeButton);

		mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(true);

		int startHeight = mapRootView.getHeight();
		// Growth fills the list height below the nav bar. Example: list 1800, nav 150, map 600,
		// top 700 gives diffV 1050 and diffY -550, ending at height 1650 with Y 150.
		int diffV = scrollView.getHeight() - h - startHeight;
		int diffY = h - topY;
		final View finalMapView = targetMapView;
		final int finalTopY = topY;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
		valueAnimator.setInterpolator(new ViscousFluidInterpolator());
		valueAnimator.addUpdateListener(animation -> {
			Float v = (Float) animation.getAnimatedValue();
			finalMapView.getLayoutParams().height = (int) (v * diffV + startHeight);
			finalMapView.setY(v * diffY + finalTopY);
			finalMapView.requestLayout();
			// The directions and mode buttons fade in at the same rate the map grows.
			ViewUtils.setAlphaVisibility(v, directions, modeButton);
		});
		valueAnimator.start();

		// A map with several points switches to ALL mode 250 ms in, halfway through the resize.
		if (!mapFragment.isSinglePoint()) {
			new Handler().postDelayed(() -> mapFragment.setMode(MySightMapFragment.MapMode.ALL), 250);
		}
	}

	private void animateMapToRegular() {
		final int oldPadBottom = scrollView.getPaddingBottom();
		// overlayMapView is set only by the fullscreen animation in an EntityDetailActivity;
		// otherwise the embedded map itself shrinks.
		final View finalMapView = overlayMapView != null ? overlayMapView : mapFragment.getRootView();

		int startHeight = finalMapView.getHeight();
		int diffH = this.mapHeight - startHeight;
		// The reverse animates translationY back to 0, returning the view to its laid-out position
		// rather than to a stored Y.
		final int startY = (int) finalMapView.getTranslationY();
		int diffY = 0 - startY;

		final Button directions = mapFragment.getDirectionsButton();
		final View modeButton = mapFragment.getModeButton();

		mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(false);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
		valueAnimator.addUpdateListener(animation -> {
			Float v = (Float) animation.getAnimatedValue();
			finalMapView.getLayoutParams().height = (int) (v * diffH + startHeight);
			finalMapView.setTranslationY(v * diffY + startY);
			finalMapView.requestLayout();

			ViewUtils.setAlphaVisibility(1 - v, directions, modeButton);
			// The bottom padding added by updatePaddingNow shrinks linearly to zero as the map
			// shrinks.
			ViewExtensions.setPadBottom(scrollView, (int) (oldPadBottom * (1 - v)));
		});

		// The shared map needs to actually jump to the position of the overlay map
		if (overlayMapView != null) {
			// The embedded map takes the overlay's final camera and point mode, then the overlay
			// hides, so the view swap does not show a jump.
			valueAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					CameraPosition cameraPosition = overlayMapFragment.getMap().getCameraPosition();
					mapFragment.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					mapFragment.setMode(MySightMapFragment.MapMode.POINT, true);
					overlayMapFragment.setMode(MySightMapFragment.MapMode.POINT, false);
					overlayMapView.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			valueAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (mapFragment.isSinglePoint()) {
						mapFragment.setMode(MySightMapFragment.MapMode.POINT);
					} else {
						mapFragment.setMode(MySightMapFragment.MapMode.ALL);
					}
				}
			});
		}

		valueAnimator.start();
	}

	/**
	 * An ease curve with a slow start and an exponential finish, scaled so that 0 maps to 0 and 1
	 * maps to 1.
	 */
	private static class ViscousFluidInterpolator implements Interpolator {

		/** Controls the viscous fluid effect (how much of it). */
		private static final float VISCOUS_FLUID_SCALE = 8.0f;

		private final float VISCOUS_FLUID_NORMALIZE;
		private final float VISCOUS_FLUID_OFFSET;

		public ViscousFluidInterpolator() {
			// viscousFluid(1) is just under 1 (about 0.9994), so dividing by it makes input 1 end
			// exactly at 1.
			VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
			VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);
		}

		private float viscousFluid(float x) {
			x *= VISCOUS_FLUID_SCALE;
			// Scaled x below 1 (input below 1/8) uses x minus (1 - e^-x), a gentle start. Above
			// that, the curve rises from 1/e toward 1. Both branches give 1/e at x = 1, so the
			// curve is continuous.
			if (x < 1.0f) {
				x -= (1.0f - (float) Math.exp(-x));
			} else {
				float start = 0.36787944117f;   // 1/e == exp(-1)
				x = 1.0f - (float) Math.exp(1.0f - x);
				x = start + x * (1.0f - start);
			}
			return x;
		}

		@Override
		public float getInterpolation(float input) {
			final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
			if (interpolated > 0) {
				return interpolated + VISCOUS_FLUID_OFFSET;
			}
			return interpolated;
		}
	}
}
