/*
 * Fragment base that, when its host is an ActivityWithHeader, reserves room for the host's header
 * at the top of its scrolling content and reports scroll offsets back to the host. onAttach keeps
 * the host only in that case, and every header method and notifyParent check that reference, so in
 * other hosts they do nothing. The list and grid variants insert a blank spacer row of the header
 * height and register this fragment as scroll callback. The generic variant pads a given view
 * instead. updateHeaderHeight resizes the spacer the list or grid variant created last.
 */
package com.zalletra.entity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.Log;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.zalletra.screens.ActivityWithHeader;

public class BaseFragment extends Fragment implements ObservableScrollViewCallbacks {
    /**
     * Built from the runtime class, so subclasses log under their own name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Null unless the host activity is an ActivityWithHeader; this null check is what turns every
     * header feature on or off.
     */
    private ActivityWithHeader parent;
    /**
     * Only the list and grid variants set this, and each call replaces the previous spacer.
     */
    private View paddingView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.v(TAG, "Attaching to " + getActivity().getClass().getSimpleName());

        if (getActivity() instanceof ActivityWithHeader) {
            parent = (ActivityWithHeader) getActivity();
        }
    }

    public boolean parentHasHeader() {
        return parent != null;
    }

    /**
     * Dereferences parent directly, so call it only after parentHasHeader() returned true, as the
     * add methods do.
     */
    public int headerHeight() {
        return parent.headerHeight();
    }

//==============================================================================================
//region ScrollView
//==============================================================================================

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Only the offset is forwarded; firstScroll and dragging are dropped.
        notifyParent(scrollY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    protected void notifyParent(int scrollY) {
        if (parent != null) {
            parent.onScrollChanged(scrollY);
        }
    }

//endregion
//==============================================================================================

    public void addHeaderIfNeeded(ObservableListView listView) {
        // Uses the list's direct parent as the group allowed to intercept touches.
        addHeaderIfNeeded(listView, (ViewGroup) listView.getParent());
    }

    public void addHeaderIfNeeded(ObservableListView listView, ViewGroup rootView) {
        if (parentHasHeader()) {
            listView.setTouchInterceptionViewGroup(rootView);

            paddingView = new View(getActivity());
            int height = headerHeight();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            paddingView.setLayoutParams(lp);
            // A clickable view handles taps itself, so touches on the spacer are consumed there.
            paddingView.setClickable(true);

            listView.addHeaderView(paddingView);
            listView.setScrollViewCallbacks(this);
        }
    }

    public void addHeaderToGridIfNeeded(ObservableGridView gridView, ViewGroup rootView) {
        if (parentHasHeader()) {
            gridView.setTouchInterceptionViewGroup(rootView);

            paddingView = new View(getActivity());
            int height = headerHeight();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            paddingView.setLayoutParams(lp);
            paddingView.setClickable(true);

            // The spacer becomes the grid's first header, so real items start below the host
            // header.
            gridView.addHeaderView(paddingView);
            gridView.setScrollViewCallbacks(this);
        }
    }

    /**
     * Pads padView's top instead of inserting a spacer, so paddingView stays untouched and
     * updateHeaderHeight has no effect on this case.
     */
    public <T extends View & Scrollable> void addHeaderIfNeeded(T scroller, View padView) {
        if (parentHasHeader()) {
            ViewExtensions.setPadTop(padView, headerHeight());
            scroller.setScrollViewCallbacks(this);
        }
    }

    /**
     * Acts on the spacer from the most recent list or grid call.
     */
    public void updateHeaderHeight(int height) {
        ViewExtensions.setLpHeight(paddingView, height);
    }
}
