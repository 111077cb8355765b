/*
 * Assigns all ten annotated fields of SequentialCollectionPlaceView from child views of source,
 * and nulls them on unbind. Every lookup is required, so a layout missing any of these ids fails
 * at bind time with an error naming the field. The one-argument constructor searches the view's
 * own children. The default R here is the easing library's, used for image. The other ids are
 * written with their full package so they resolve elsewhere.
 */
package com.zalletra.places;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.easing.R;

public class SequentialCollectionPlaceView_ViewBinding implements Unbinder {
    private SequentialCollectionPlaceView target;

    @UiThread
    public SequentialCollectionPlaceView_ViewBinding(SequentialCollectionPlaceView target) {
        // The view is both the object being bound and the root searched for children.
        this(target, target);
    }

    @UiThread
    public SequentialCollectionPlaceView_ViewBinding(SequentialCollectionPlaceView target, View source) {
        this.target = target;

        // R here is the imported easing-library class, so this resolves to that library's image
        // id.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.shadowView = Utils.findRequiredView(source, com.xtourmaker.myfriends.R.id.shadow, "field 'shadowView'");
        target.titleView = Utils.findRequiredViewAsType(source, android.support.v4.R.id.title, "field 'titleView'", TextView.class);
        target.distanceView = Utils.findRequiredViewAsType(source, com.xtourmaker.myfriends.R.id.distance_view, "field 'distanceView'", TextView.class);
        target.bookableView = Utils.findRequiredViewAsType(source, com.xtourmaker.myfriends.R.id.bookable, "field 'bookableView'", BookIcon.class);
        target.selectorView = Utils.findRequiredView(source, com.xtourmaker.myfriends.R.id.selectorView, "field 'selectorView'");
        target.top = Utils.findRequiredView(source, com.zalletra.R.id.top, "field 'top'");
        target.lineTop = Utils.findRequiredView(source, com.zalletra.R.id.line_top, "field 'lineTop'");
        target.lineBottom = Utils.findRequiredView(source, com.zalletra.R.id.line_bottom, "field 'lineBottom'");
        target.pointNumber = Utils.findRequiredViewAsType(source, com.zalletra.R.id.point_number, "field 'pointNumber'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SequentialCollectionPlaceView target = this.target;
        // Bindings can be cleared only once, and a repeated unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is detached first, so a later call fails at the check above.
        this.target = null;

        // All ten fields are nulled here, matching the ten assigned in the constructor.
        target.imageView = null;
        target.shadowView = null;
        target.titleView = null;
        target.distanceView = null;
        target.bookableView = null;
        target.selectorView = null;
        target.top = null;
        target.lineTop = null;
        target.lineBottom = null;
        target.pointNumber = null;
    }
}
