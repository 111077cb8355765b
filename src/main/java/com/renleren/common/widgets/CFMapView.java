/*
 * Extends the Google Maps view so every touch first goes to an optional listener. When an ancestor
 * is set, that ancestor is told to stop intercepting from finger down through moves and allowed
 * again on up or cancel. The map then handles the event itself.
 */
package com.renleren.common.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * A MapView that reports every touch to a listener, and that can keep one ancestor (for example a
 * scrolling list or pager) from taking over its touches while a finger is on the map.
 */
public class CFMapView extends MapView {

    /**
     * Gets each event before the map does; it returns nothing, so it can watch touches but not
     * consume them.
     */
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    @Nullable private OnMapTouchListener onMapTouchListener;
    /**
     * When null, dispatch makes no intercept requests.
     */
    @Nullable private ViewGroup viewToDisallowInterceptTouchEvent;

    public CFMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void setOnMapTouchListener(@Nullable OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    @Nullable
    public ViewGroup getViewToDisallowInterceptTouchEvent() {
        return viewToDisallowInterceptTouchEvent;
    }

    public void setViewToDisallowInterceptTouchEvent(@Nullable ViewGroup viewGroup) {
        viewToDisallowInterceptTouchEvent = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onMapTouchListener != null) onMapTouchListener.onTouch(event);

        if (viewToDisallowInterceptTouchEvent != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // The request is sent again on every move, so it stays in force for the whole
                    // gesture.
                    viewToDisallowInterceptTouchEvent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Other actions, such as a second finger lifting, leave the request as it was.
                    viewToDisallowInterceptTouchEvent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // The map always receives the event, whatever was done above.
        return super.dispatchTouchEvent(event);
    }
}
