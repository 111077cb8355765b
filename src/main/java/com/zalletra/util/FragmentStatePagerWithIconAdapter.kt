/*
 * Abstract subclass of ResizableFragmentPagerAdapter that passes the FragmentManager through and
 * adds no members.
 */
package com.zalletra.util

import android.support.v4.app.FragmentManager

import com.zalletra.entity.ResizableFragmentPagerAdapter

abstract class FragmentStatePagerWithIconAdapter(fm: FragmentManager) : ResizableFragmentPagerAdapter(fm) {

}
