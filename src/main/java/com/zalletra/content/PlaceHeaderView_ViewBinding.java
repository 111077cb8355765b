/*
 * Copies six child views of a PlaceHeaderView into its fields, looking each one up by id in a
 * source view hierarchy, and sets those fields back to null on unbind. The ids come from several
 * resource classes, and every one must exist in the inflated layout: a missing id or a view of
 * another class makes the constructor fail. Unbind may run only once.
 */
package com.zalletra.content;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renleren.common.widgets.GalleryPlus;
import com.zalletra.R;

public class PlaceHeaderView_ViewBinding implements Unbinder {
  private PlaceHeaderView target;

  @UiThread
  public PlaceHeaderView_ViewBinding(PlaceHeaderView target) {
    // Uses the header view itself as the search root, so the ids are looked up among its own
    // descendants.
    this(target, target);
  }

  @UiThread
  public PlaceHeaderView_ViewBinding(PlaceHeaderView target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message when the id is absent or the
    // view is not of the given class.
    target.galleryView = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'galleryView'", GalleryPlus.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'header'", RelativeLayout.class);
    target.buttonView = Utils.findRequiredViewAsType(source, pt.beware.RouteCore.R.id.button, "field 'buttonView'", ImageButton.class);
    target.titleView = Utils.findRequiredViewAsType(source, android.support.v4.R.id.title, "field 'titleView'", TextView.class);
    target.bottomBarView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBarView'", ViewGroup.class);
    target.leftTextView = Utils.findRequiredViewAsType(source, R.id.left_text, "field 'leftTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceHeaderView target = this.target;
    // A null target means unbind already ran, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galleryView = null;
    target.header = null;
    target.buttonView = null;
    target.titleView = null;
    target.bottomBarView = null;
    target.leftTextView = null;
  }
}
