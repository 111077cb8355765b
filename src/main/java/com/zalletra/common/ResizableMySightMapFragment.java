/*
 * Shows a map embedded in a layout and lets it grow to fill the screen and shrink back. A tap on
 * the map overlay lifts the map's root view out of its parent into the activity's content view at
 * the same on-screen position, then animates its top and height to fill the area below the nav
 * bar. Back, or the nav bar close button, runs the same animator in reverse and then puts the view
 * back in its saved parent with its saved layout params. The shrink needs the animator and saved
 * parent from a previous expand, and isMapFullscreen changes only when an animation ends.
 */
package com.zalletra.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.renleren.common.CFActivity;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.ActivityStateListener;
import com.renleren.common.utils.SimpleAnimatorListener;
import com.renleren.common.utils.ViewUtils;
import com.zalletra.app.NavBar;
import com.zalletra.maps.MySightMapFragment;

public class ResizableMySightMapFragment extends MySightMapFragment {

    @Nullable private NavBar navBar;
    private ViewGroup smallParent;
    boolean isMapFullscreen = false;
    private ViewGroup.MarginLayoutParams smallLayoutParams;
    private ValueAnimator animator;
    @Nullable private CFActivity backListenerActivity;

    /** Added on attach and removed on detach, so a gone fragment neither stays referenced nor handles back. */
    private final ActivityStateListener.SimpleInterface backListener = new ActivityStateListener.SimpleInterface() {
        @Override
        public boolean onBackPressed() {
            // Consumes back only while fullscreen, so back behaves as usual while the map is
            // small.
            if (!isMapFullscreen) return false;
            makeMapSmall();
            return true;
        }
    };

    private final View.OnClickListener clickToFull = v -> {
        // Ignores taps while an animation runs, so a second expand cannot start mid-transition.
        if (!isMapFullscreen && (animator == null || !animator.isRunning())) makeMapFullscreen();
    };


    @Nullable public NavBar getNavBar() {
        return navBar;
    }

    public void setNavBar(@Nullable NavBar navBar) {
        this.navBar = navBar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CFActivity) {
            backListenerActivity = (CFActivity) context;
            backListenerActivity.getActivityStateListener().addListener(backListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (backListenerActivity != null) {
            backListenerActivity.getActivityStateListener().removeListener(backListener);
            backListenerActivity = null;
        }
    }

    @Override
    protected void configure() {
        super.configure();
        getMap().getUiSettings().setMyLocationButtonEnabled(false);
        setOnOverlayClickListener(clickToFull);

        // Directions and mode buttons start fully transparent; the fullscreen animation fades them
        // in.
        ViewUtils.setAlphaVisibility((float) 0, getDirectionsButton(), modeButton);
    }

    private void makeMapFullscreen() {
        View rootView = getRootView();

        // Store small layout params & parent
        smallLayoutParams = ((ViewGroup.MarginLayoutParams) rootView.getLayoutParams());
        // Fixes the height to the current pixel height, so when makeMapSmall re-adds the view with
        // these params it keeps the size it had before growing.
        smallLayoutParams.height  = rootView.getHeight();
        smallParent = (ViewGroup) rootView.getParent();
        // Position is read before the view is removed, because once detached it has no position in
        // the activity.
        int y = ViewUtils.getVerticalPositionOfViewInActivity(getActivity(), rootView);

        // Apply the same params but with the y coord
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
        // The top margin keeps the view at the same place on screen after the reparenting, so the
        // animation starts with no jump.
        lp.topMargin = y;

        // Remove from hierarchy and add to activity directly
        ViewExtensions.remove(rootView);
        getActivity().addContentView(rootView, lp);

        if (navBar != null) {
            navBar.setDefaultCloseButton(v1 -> {
                if (isMapFullscreen) makeMapSmall(); });
        }

        // Animate
        ValueAnimator animator = animateToFullScreen();

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                isMapFullscreen = true;
                setOnOverlayClickListener(null);
                // The same animator is later reversed by makeMapSmall, so this listener must go or
                // it would run again at the end of the shrink.
                animator.removeListener(this);
                if (getPointIfSingle() == null) setMode(MapMode.ALL);
            }
        });

    }

    private void makeMapSmall() {
        setOnOverlayClickListener(clickToFull);
        if (navBar != null) navBar.setBackButton();

        if (getPointIfSingle() != null) setMode(MapMode.POINT);
        else setMode(MapMode.ALL);

        // Reverse runs the value from 1 to 0, so the top, the height and the button alpha go back
        // to their starting values.
        final ValueAnimator animator = animateToSmall();
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                View rootView = getRootView();
                ViewExtensions.remove(rootView);
                // Reattaches to the parent and params saved in makeMapFullscreen, after the
                // reversed animation has reached the small size.
                smallParent.addView(rootView, smallLayoutParams);
                isMapFullscreen = false;
                animator.removeListener(this);
            }
        });
    }

    private ValueAnimator animateToFullScreen() {
        View rootView = getRootView();

        int navBarHeight;
        if (navBar != null) navBarHeight = navBar.getHeight();
        else navBarHeight=0;

        final ViewGroup contentRoot = (ViewGroup) getActivity().findViewById(android.R.id.content);
        // Target height is the content area's first child minus the nav bar. For example, a 1800
        // px child and a 150 px nav bar, with the map at y 600 and 400 px tall, animate y from 600
        // to 150 and the height from 400 to 1650.
        int targetHeight = contentRoot.getChildAt(0).getHeight() - navBarHeight;
        int startHeight = rootView.getLayoutParams().height;

        animator = animateView(rootView,
                ((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).topMargin, navBarHeight,
                startHeight, targetHeight);

        // Alpha follows the animated value, so the buttons appear while the map grows and
        // disappear while it shrinks.
        animator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            ViewUtils.setAlphaVisibility(value, getDirectionsButton(), modeButton);
        });
        return animator;
    }

    private ValueAnimator animateToSmall() {
        // Reuses the field set by animateToFullScreen, so this can only run after an expand.
        animator.reverse();
        return animator;
    }

    /** Animates the changes in size & position of a view. They will take 500 ms. */
    private static ValueAnimator animateView(View v, int startY, int endY, int startHeight, int endHeight) {
        int diff = endHeight - startHeight;
        int yDiff = endY - startY;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(a -> {
            final Float value = (Float) a.getAnimatedValue();
            // The height and position are interpolated together from the 0 to 1 value. At 0.5, a
            // height going from 400 to 1650 becomes 1025.
            v.getLayoutParams().height = (int) (startHeight + diff * value);
            v.setY(startY + yDiff * value);
            v.requestLayout();
        });
        // Starts at once; callers add their end listeners to an animator that is already running.
        va.start();
        return va;
    }
}
