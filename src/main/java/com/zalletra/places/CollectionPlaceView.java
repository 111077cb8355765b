/*
 * A list cell that shows one Point: its title with an icon, an optional description, distance,
 * ratings, a top badge, a booking button and the first gallery image. Inflation calls
 * onFinishInflate, then init, which binds and styles the child views. After that the adapter calls
 * setup for each bind. setup always refreshes the distance but skips everything else when the
 * point has not changed. The image and ratings load on CollectionPlacesAdapter.EXECUTOR and are
 * applied on the UI thread only if the cell still holds that point. A tap on the selector view
 * opens the detail screen for the current point.
 */
package com.zalletra.places;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.UIL;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.Router;
import com.zalletra.guest.GuestHelper;
import com.zalletra.requests.BookingUiHelper;
import com.zalletra.ui.ShadeHelpers;
import com.zalletra.util.RatingHelper;
import com.zalletra.util.Utils;

import pt.beware.RouteCore.Point;

public class CollectionPlaceView<T extends Point> extends RelativeLayout implements View.OnClickListener {

    public static final int LAYOUT = R.layout.collection_place_cell;

    @BindView(com.xtourmaker.myfriends.R.id.bookable) BookIcon        bookableView;
    @BindView(com.xtourmaker.myfriends.R.id.distance_view) TextView distanceView;

    @BindView(android.support.v4.R.id.text) @Nullable  TextView textView;
    @BindView(android.support.v4.R.id.title)           TextView titleView;
    @BindView(com.xtourmaker.myfriends.R.id.shadow)      View         shadowView;
    @BindView(com.daimajia.easing.R.id.image)       ImageView    imageView;
    @BindView(com.xtourmaker.myfriends.R.id.selectorView) View selectorView;
    @BindView(R.id.top) View top;

    /**
     * The point currently shown. It is null until the first setup, and the async callbacks and the
     * click handler compare against it.
     */
    T point;

    /**
     * Stays null in edit mode, because init creates it only at runtime.
     */
    private RatingHelper ratingHelper;

    public CollectionPlaceView(Context context) {super(context);}

    public CollectionPlaceView(Context context, AttributeSet attrs) {super(context, attrs);}

    public CollectionPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public CollectionPlaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void init() {
        ButterKnife.bind(this);
        // In the layout editor, edit mode skips the theme: there is no shadow and the tint is a
        // fixed red.
        findViewById(com.xtourmaker.myfriends.R.id.shadow).setBackground(isInEditMode() ? null : ShadeHelpers.getTopBottomShadow());

        int tint = isInEditMode() ? Color.RED : BaseApp.theme().colorOverImage();
        distanceView.setTextColor(tint);
        titleView.setTextColor(tint);

        if (!isInEditMode()) ratingHelper = new RatingHelper(findViewById(R.id.ratingsContainer));

        ViewExtensions.setFont(titleView, R.font.opensanssemibold);

        selectorView.setOnClickListener(this);
    }

    public void setup(@NonNull T p) {
        // On the first call point is null, so the comparison is false and the full setup runs.
        boolean isSame = p.equals(this.point);
        distanceView.setText(BasePoiAdapter.distanceToText(p.getLastDistance()));

        // The distance above is updated even for the same point, since the last distance can
        // change between binds. The rest is skipped to avoid reloading the image and ratings.
        if (isSame) return;

        this.point = p;

        setIcon(p);

        //noinspection ConstantConditions
        if (textView != null) BaseApp.theme().setupBody(textView, p.getDescription().replaceAll("\\s*\n\\s*", " "));

        titleView.setText(p.getName());
        setRatings(p);

        top.setVisibility(p.isTop() ? VISIBLE : GONE);

        BookingUiHelper.initBookingButton(bookableView, p);

        // Loads the first gallery image URL off the UI thread. The callback then runs on the UI
        // thread.
        p.getFirstGalleryUrlTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(t -> {
            // A recycled cell may show another point by now; its result is dropped.
            if (!p.equals(point)) return null;
            String s = t.getResult();
            if (s != null) {
                UIL.displayImage(s, imageView);
            } else {
                imageView.setImageDrawable(null);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        // After the next layout the selector's height is set to this cell's measured height, so
        // the click target spans the whole cell.
        CodeUtils.runOnceOnLayoutChange(this, (l) -> {
            selectorView.getLayoutParams().height = l.getMeasuredHeight();
            selectorView.requestLayout();
            return null;
        });
    }

    public void setRatings(@NonNull T p) {
        // When the guest settings hide ratings they are cleared at once, with no request. This
        // relies on ratingHelper, which exists only outside edit mode.
        if (!GuestHelper.get().showPlaceRatings()) {
            ratingHelper.setRatings(null);
        } else {
            p.getRatingsTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(task -> {
                // The same stale check as for the image: ratings that arrive after the cell has
                // moved to another point are ignored.
                if (p.equals(point)) ratingHelper.setRatings(task.getResult());
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void setIcon(@NonNull T p) {
        Utils.displayLeftCompoundDrawable(MySightPOI.iconForPoint(p), ScalarExtensions.dp(20), ScalarExtensions.dp(15), titleView, -1);
    }

    @Override
    public void onClick(View view) {
        // A tap that comes before any setup does nothing.
        if (point != null) {
            Router.getPlaceDetailIntentBuilder(getContext()).routePoint(point).start();
        }
    }
}
