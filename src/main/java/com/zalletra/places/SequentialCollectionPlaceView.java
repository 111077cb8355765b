/*
 * A numbered-route variant of the collection cell. Each place shows a circular badge with its stop
 * number, plus line segments above and below, which together form a timeline. init binds and
 * styles the views, including the badge and lines, in theme colours. setup fills in the title,
 * ratings, badge, booking button and image. Unlike the plain cell it shows no description and does
 * not adjust the selector height. The same-point shortcut, the stale-callback checks and the
 * click-to-detail behaviour work as in CollectionPlaceView.
 */
package com.zalletra.places;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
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
import com.renleren.common.shapes.ShapeUtils;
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
import pt.beware.RouteCore.RoutePoint;

public class SequentialCollectionPlaceView<T extends Point> extends RelativeLayout implements View.OnClickListener {

    public static final int LAYOUT = R.layout.collection_place_cell;

    @BindView(com.xtourmaker.myfriends.R.id.bookable) BookIcon       bookableView;
    @BindView(com.xtourmaker.myfriends.R.id.distance_view) TextView distanceView;

    @BindView(android.support.v4.R.id.title) TextView titleView;
    @BindView(com.xtourmaker.myfriends.R.id.shadow) View          shadowView;
    @BindView(com.daimajia.easing.R.id.image) ImageView      imageView;
    @BindView(com.xtourmaker.myfriends.R.id.selectorView) View selectorView;
    @BindView(R.id.top) View top;
    @BindView(R.id.line_top) View lineTop;
    @BindView(R.id.line_bottom) View lineBottom;
    @BindView(R.id.point_number) TextView pointNumber;

    /**
     * The point currently shown. It is null until the first setup, and the async callbacks compare
     * against it.
     */
    T point;

    /**
     * Stays null in edit mode, because init creates it only at runtime.
     */
    private RatingHelper ratingHelper;

    public SequentialCollectionPlaceView(Context context) {
        super(context);
    }

    public SequentialCollectionPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SequentialCollectionPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public SequentialCollectionPlaceView(Context context,
                                         AttributeSet attrs,
                                         int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void init() {
        ButterKnife.bind(this);
        findViewById(com.xtourmaker.myfriends.R.id.shadow)
                .setBackground(isInEditMode() ? null : ShadeHelpers.getTopBottomShadow());

        // In edit mode fixed colours replace the theme lookups, both here and for the badge below.
        int tint = isInEditMode() ? Color.RED : BaseApp.theme().colorOverImage();
        distanceView.setTextColor(tint);
        titleView.setTextColor(tint);

        if (!isInEditMode()) ratingHelper = new RatingHelper(findViewById(R.id.ratingsContainer));

        ViewExtensions.setFont(titleView, R.font.opensanssemibold);
        ViewExtensions.setFont(pointNumber, R.font.opensanssemibold);

        selectorView.setOnClickListener(this);

        int color;
        // The route colour fills the badge and both line segments. The number is drawn in the
        // matching contrast colour.
        color = isInEditMode() ? Color.RED : BaseApp.theme().colorOverWhite();
        int numberColor;
        numberColor = isInEditMode() ? Color.WHITE : BaseApp.theme().colorOverColorOverWhite();

        // Each init builds a new oval drawable, so the badge is a filled circle behind the number.
        pointNumber.setBackground(ShapeUtils.shapeDrawable(new OvalShape(), color));
        lineTop.setBackgroundColor(color);
        lineBottom.setBackgroundColor(color);
        pointNumber.setTextColor(numberColor);
    }

    public void setup(@NonNull T p) {
        boolean isSame = p.equals(this.point);
        // The distance refreshes on every bind. All other fields refresh only when the point
        // changes.
        distanceView.setText(BasePoiAdapter.distanceToText(p.getLastDistance()));

        if (isSame) return;

        this.point = p;

        setIcon(p);

        titleView.setText(p.getName());
        setRatings(p);

        top.setVisibility(p.isTop() ? VISIBLE : GONE);

        BookingUiHelper.initBookingButton(bookableView, p);

        // Only route points get a number and lines. For other points the badge and lines keep
        // whatever visibility and text they already have.
        if (p instanceof RoutePoint) {
            RoutePoint rp = (RoutePoint) p;
            // Adds one to getStopNumber: a value of 0 is shown as "1" and counts as the first
            // stop.
            int stopNumber = rp.getStopNumber() + 1;
            pointNumber.setText(String.format("%s", stopNumber));
            pointNumber.setVisibility(VISIBLE);
            // The first-stop test comes before isLast. So a route with a single stop, which is
            // both first and last, shows only the bottom line.
            if (stopNumber == 1) {
                lineTop.setVisibility(GONE);
                lineBottom.setVisibility(VISIBLE);
            } else if (rp.isLast()) {
                lineTop.setVisibility(VISIBLE);
                lineBottom.setVisibility(GONE);
            } else {
                lineTop.setVisibility(VISIBLE);
                lineBottom.setVisibility(VISIBLE);
            }
        }

        // Loads the first gallery image URL off the UI thread and applies it on the UI thread.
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
    }

    public void setRatings(@NonNull T p) {
        // When the guest settings hide ratings they are cleared without a request. In edit mode
        // this would reach a null ratingHelper.
        if (!GuestHelper.get().showPlaceRatings()) {
            ratingHelper.setRatings(null);
        } else {
            p.getRatingsTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(task -> {
                // Results for a point the cell no longer shows are discarded.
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
