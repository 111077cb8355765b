/*
 * Looks up the fragment's header text and grid by id in the given source view and stores them in
 * its fields. Both ids are required. Unbind nulls both fields and throws if it is called again.
 */
package com.zalletra.content;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xtourmaker.myfriends.R;

public class SmallGridFragment_ViewBinding implements Unbinder {
  private SmallGridFragment target;

  @UiThread
  public SmallGridFragment_ViewBinding(SmallGridFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, com.zalletra.R.id.grid, "field 'gridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmallGridFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.gridView = null;
  }
}
