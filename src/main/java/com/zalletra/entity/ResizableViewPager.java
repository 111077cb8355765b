/*
 * A ViewPager subclass that only forwards the two standard constructors and adds no behaviour.
 */
package com.zalletra.entity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ResizableViewPager extends ViewPager {

  public ResizableViewPager(Context context) {
    super(context);
  }

  public ResizableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
