/*
 * Builds the info screen for the current Entity: description text, one block per service, AR and
 * navigation rows when it has a location, and a booking button when an accommodation request
 * exists. onCreateView inflates and fills the layout; onViewCreated then hooks the scroll view
 * into BaseFragment's header padding and scroll reporting. Inside EntityDetailActivity a
 * layout-change callback pushes the booking button down by measuring the enclosing
 * ObservableListView. servicesLolAdapter and createARButton are static and depend only on their
 * arguments.
 */
package com.zalletra.entity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.Image;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.zalletra.PermissionHelper;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.Router;
import com.zalletra.common.Colorizer;
import com.zalletra.common.keys.StatisticConstants;
import com.zalletra.content.Content;
import com.zalletra.content.ContentDetailActivity;
import com.zalletra.content.ContentDetailFragment;
import com.zalletra.content.EntityDetailActivity;
import com.zalletra.requests.BookingUiHelper;
import com.zalletra.requests.RequestFormActivity;
import com.zalletra.services.Entity;
import com.jwetherell.augmented_reality.activity.SensorsActivity;

import pt.beware.RouteCore.RCLocation;
import pt.beware.common.Localization;

public class InfoFragment extends BaseFragment {

    private ObservableScrollView scrollView;
    private Button bookBtn;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the entity held statically by Entity, not one passed to this fragment.
        final Entity entity = Entity.getEntity();
        final RCLocation location = entity.getLocation();
        final String entityName = entity.getName();

        final View view = inflater.inflate(R.layout.hotel_fragment, container, false);
        final TextView body = (TextView) view.findViewById(R.id.text);
        BaseApp.theme().setupBodyWithLinks(body, entity.getDescription());
        // 20 dp bottom padding separates the description from the rows added below it.
        ViewExtensions.setPadBottom(body, ScalarExtensions.dp(20));


        final LinearLayout root = (LinearLayout) view.findViewById(R.id.root);

        // Skipped for no services, leaving the description as the only content block.
        if (!entity.services.isEmpty()) {
            servicesLolAdapter(inflater, entity, root);
        }

        Log.i(TAG, "Loading Entity Info for entity " + entityName);

        ((ViewGroup.MarginLayoutParams) root.getChildAt(root.getChildCount() - 1).getLayoutParams()).bottomMargin = ScalarExtensions.dp(20);

        // AR and navigation need coordinates; AR is added only on a device that SensorsActivity
        // accepts.
        if (location != null) {
            if (SensorsActivity.isDeviceCompatible(getActivity())) {
                addRow(root, createARButton(getActivity(), TAG));
            }

            // Each navigation view is appended as a full-width row with a 2 dp gap.
            for (TextView tv : ContentDetailActivity.getNavigationViews(getActivity(), location, entityName, new Content.EntityContent())) {
                addRow(root, tv);
            }
        }

        final boolean isEntityDetail = getActivity() instanceof EntityDetailActivity;
        // With no accommodation request there is no button and no statistics event.
        Entity.EntityRequest accommodationRequest = RequestFormActivity.getAccommodationRequest();
        if (accommodationRequest != null) {
            // The action name tells statistics and the booking helper which host showed the
            // screen.
            String ACTION_NAME = isEntityDetail ? "Entity->Info" : "Info";
            StatisticConstants.RequestsMarketplace.openScreenWithRequest(ACTION_NAME, accommodationRequest);
        	bookBtn = new Button(getActivity());
		    BookingUiHelper uiHelper = new BookingUiHelper(getActivity());
		    uiHelper.initBookingButtonRect(bookBtn, accommodationRequest, ACTION_NAME);
		    // The helper can hide the button; only a visible one is added.
		    if (bookBtn.getVisibility() == View.VISIBLE) {
                root.addView(bookBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isEntityDetail) {
                    // push the booking button towards the bottom of the enclosing list
		            CodeUtils.runOnLayoutChange(root, (v) -> {
                        // Example with dp(100) = 300 px: list height 1000, button bottom 400 gives
                        // margin 1000 - 300 - 400 = 300, so the button ends 300 px above the list
                        // bottom; a margin of zero or less leaves the layout as it is.
                        View lv = findParentListView(bookBtn);
                        // getY is relative to the button's parent, so this is the button's bottom
                        // edge inside root.
                        int y = (int) (bookBtn.getY() + bookBtn.getMeasuredHeight());
                        int margin = lv.getMeasuredHeight() - ScalarExtensions.dp(100) - y;
                        if (margin > 0) {
                            ((LinearLayout.LayoutParams) bookBtn.getLayoutParams()).topMargin = margin;
                        }
                        return true;
                    });
                }
            }
	    }

        return view;
    }

    @NonNull
    private static View findParentListView(View bookBtn) {
        // The button must have an ObservableListView ancestor; the loop stops on nothing else.
        ViewParent parent = bookBtn.getParent();
        while (!(parent instanceof ObservableListView)) {
            parent = parent.getParent();
        }
        return (View) parent;
    }

    /**
     * Adds tv full width and gives it a 2 dp bottom gap.
     */
    private void addRow(LinearLayout root, TextView tv) {
        root.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).bottomMargin = ScalarExtensions.dp(2);
    }


    /**
     * Makes a footer-style AR button. A tap asks for camera permission and opens the AR screen on
     * success. A denial or other error is logged under the given TAG. The context must be an
     * AppCompatActivity because of the cast.
     */
    public static TextView createARButton(final Context context, final String TAG) {
        TextView arButton = ContentDetailFragment.makeFooterButton(context,
                Image.icon(R.drawable.aug_reality).tint(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT)));
        arButton.setText(Localization.tf("Label_wdaa_augmented_reality"));
        arButton.setOnClickListener((v) -> new PermissionHelper((AppCompatActivity)context)
                .requestPermission(android.Manifest.permission.CAMERA)
                .onSuccess((t) -> {
                    context.startActivity(Router.getEntityArIntent(context));
                    return null;
                })
                .continueWith((t) -> {
                    if (t.getError() != null) {
                        if (t.getError() instanceof PermissionHelper.PermissionDenied) {
                            Log.w(TAG, "Permission Denied");
                        } else {
                            Log.w(TAG, t.getError());
                        }
                    }
                    return null;
                })
        );
        return arButton;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollview);
        // The scroll view is both scroller and pad view, so the header height becomes its own top
        // padding.
        addHeaderIfNeeded(scrollView, scrollView);
        // Set whether or not a header exists, so scroll events always arrive; notifyParent ignores
        // them without a header host.
        scrollView.setTouchInterceptionViewGroup((ViewGroup) scrollView.getParent());
        scrollView.setScrollViewCallbacks(this);
    }

    /**
     * For each service, inflates the title_rounded_image_description template into root and finds
     * the new views by their position from the end. That relies on the template adding exactly
     * three children: a title, a row whose first child is the image, and a description. The title
     * gets 20 dp top margin, and all three get the activity side margins; the image is hidden when
     * the service has no multimedia.
     */
    public static void servicesLolAdapter(LayoutInflater inflater, Entity entity, LinearLayout root) {
        final Context context = inflater.getContext();
        int sideMargins = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        for (Entity.Service s : entity.services) {
            // Passing root attaches the inflated children to it, which is why they are read back
            // from root.
            inflater.inflate(R.layout.title_rounded_image_description, root);
            final TextView title = (TextView) root.getChildAt(root.getChildCount() - 3);
            title.setText(s.getSummary());
            BaseApp.theme().setupTitle(title);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).topMargin = ScalarExtensions.dp(20);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).leftMargin = sideMargins;
            ((LinearLayout.LayoutParams) title.getLayoutParams()).rightMargin = sideMargins;

            ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 2);
            ((LinearLayout.LayoutParams) row.getLayoutParams()).leftMargin = sideMargins;
            ((LinearLayout.LayoutParams) row.getLayoutParams()).rightMargin = sideMargins;
            ImageView image = (ImageView) row.getChildAt(0);
            if (s.getMultimedia() == null) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                UIL.displayImage(s.getMultimedia(), image);
            }

            TextView description = (TextView) root.getChildAt(root.getChildCount() - 1);
            ((LinearLayout.LayoutParams) description.getLayoutParams()).leftMargin = sideMargins;
            ((LinearLayout.LayoutParams) description.getLayoutParams()).rightMargin = sideMargins;
            BaseApp.theme().setupBodyWithLinks(description, s.getDescription());
        }
    }
}
