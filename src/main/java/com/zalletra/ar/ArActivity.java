/*
 * Shows the AR view in a fragment under a translucent nav bar, either for one place taken from the
 * launching intent or for the entity's own location. The activity is the fragment's delegate in
 * MANUAL mode, and the fragment calls setupAr, which places the fetched point or the entity
 * marker. For a place, the point is loaded on a background task and setupAr runs again on the UI
 * thread once it arrives; the entity needs no fetch.
 */
package com.zalletra.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.renleren.common.CFActivity;
import com.renleren.common.extensions.ImageViewExtensionsKt;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.TaskUtils;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.NavBar;
import com.zalletra.common.ImageCache;
import com.zalletra.content.Content;
import com.zalletra.content.PlaceIntentBuilder;
import com.zalletra.services.Entity;

import java.util.List;

import pt.beware.RouteCore.Point;

public class ArActivity extends CFActivity implements ArFragment.ARDataSourceDelegate {
    private NavBar navBar;
    private boolean displayEntity;
    private Point point;

    /**
     * Resolves the intent's content off the main thread. Any content other than a point content
     * fails the task with an exception, and the caller only logs it.
     */
    public static Task<Point> fetchPointFromIntent(final Intent intent) {
        return Task.callInBackground(() -> {
            Content content = PlaceIntentBuilder.getContentFromIntent(intent);
            if (content instanceof Content.PointContent) {
                return (Point) ((Content.PointContent) content).getOriginal();
            }
            throw new RuntimeException("Invalid content!");
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navbar_fragment);

        navBar = findViewById(R.id.navbar);
        navBar.noButtons();
        navBar.setBackgroundColor(Color.argb(150, 0, 0, 0));
        navBar.setSpaceOnRight();
        navBar.setBackButton();
        navBar.setBackButtonDrawable(ImageCache.getInstance().getIcon(ImageCache.Icon.CLOSE));
        ImageViewExtensionsKt.tint(navBar.getBackButton(), BaseApp.theme().colorOverImage());

        // After a configuration change, the fragment manager restores the fragment into the
        // container, so a new one is added only when none is found.
        final ArFragment restored = (ArFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        final ArFragment arFragment = restored != null ? restored : new ArFragment();
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, arFragment).commit();
        }
        // Set right after the fragment is found or added. The fragment's onCreate also takes the delegate from this
        // activity, since the activity implements the interface.
        arFragment.setDelegate(this);

        displayEntity = getIntent().getBooleanExtra("entity", false);
        // For the entity, setupAr runs from the fragment's MANUAL-mode callback, so no point needs
        // fetching. A restored fragment made that callback before displayEntity was read, so it
        // is made again here.
        if (displayEntity) {
            if (restored != null) setupAr(arFragment);
            return;
        }

        ArActivity activity = this;
        // In place mode, the fragment's own setupAr call finds point still null and places
        // nothing; the marker appears when this task finishes.
        fetchPointFromIntent(getIntent())
                .onSuccess((Continuation<Point, Object>) t -> {
                    activity.point = t.getResult();
                    // The point is stored even if the activity is finishing, but no title or
                    // markers are set on a closing screen.
                    if (!activity.isFinishing()) {
                        activity.setTitle(point.getName());
                        activity.setupAr(arFragment);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(TaskUtils.LogErrorContinuation);
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        navBar.setTitle(text);
    }

    /**
     * The "entity" extra switches onCreate into entity mode.
     */
    public static Intent getIntentForEntity(Context context) {
        final Intent arIntent = new Intent(context, ArActivity.class);
        arIntent.putExtra("entity", true);
        return arIntent;
    }

    @Override
    public List<Point> getPoints() {
        // The fragment reads points from here only in SPECIFIC_POINTS mode; in MANUAL mode, points
        // reach it through setupAr instead.
        return null;
    }

    @Override
    public ArFragment.ARMode getArMode() {
        return ArFragment.ARMode.MANUAL;
    }

    /**
     * For a place, this can run twice: first from the fragment's onCreate with no point yet, then
     * after the fetch. The entity branch also sets the screen title to the entity's name.
     */
    @Override
    public void setupAr(ArFragment arFragment) {
        if (point != null) {
            arFragment.setPoints(CFListUtils.list(point));
        }
        if (displayEntity) {
            ArPlace e = new ArPlace();
            Entity entity = Entity.getEntity();
            String name = entity.getName();
            e.setName(name);
            setTitle(name);
            e.setLocation(entity.getLocation());
            arFragment.setArLocations(CFListUtils.list(e));
        }
    }
}
