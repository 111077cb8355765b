/*
 * Assigns CollectionPlaceView's annotated fields from child views of source, and nulls them again
 * on unbind. The one-argument constructor looks the views up inside the target itself. textView is
 * the only optional lookup and stays null if the layout has no such id. Every other lookup is
 * required and fails if the id is missing. Here R is the support library's, so text and title
 * resolve there.
 */
package com.zalletra.places;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CollectionPlaceView_ViewBinding implements Unbinder {
    private CollectionPlaceView target;

    @UiThread
    public CollectionPlaceView_ViewBinding(CollectionPlaceView target) {
        // The view is both the object being bound and the root searched for children.
        this(target, target);
    }

    @UiThread
    public CollectionPlaceView_ViewBinding(CollectionPlaceView target, View source) {
        this.target = target;

        // An optional lookup, which is why setup checks textView for null.
        target.textView = Utils.findOptionalViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, com.daimajia.easing.R.id.image, "field 'imageView'", ImageView.class);
        target.shadowView = Utils.findRequiredView(source, com.xtourmaker.myfriends.R.id.shadow, "field 'shadowView'");
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        target.distanceView = Utils.findRequiredViewAsType(source, com.xtourmaker.myfriends.R.id.distance_view, "field 'distanceView'", TextView.class);
        target.bookableView = Utils.findRequiredViewAsType(source, com.xtourmaker.myfriends.R.id.bookable, "field 'bookableView'", BookIcon.class);
        target.selectorView = Utils.findRequiredView(source, com.xtourmaker.myfriends.R.id.selectorView, "field 'selectorView'");
        target.top = Utils.findRequiredView(source, com.zalletra.R.id.top, "field 'top'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionPlaceView target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is detached before its fields are cleared, so any later call reaches the
        // check above.
        this.target = null;

        target.textView = null;
        target.imageView = null;
        target.shadowView = null;
        target.titleView = null;
        target.distanceView = null;
        target.bookableView = null;
        target.selectorView = null;
        target.top = null;
    }
}
