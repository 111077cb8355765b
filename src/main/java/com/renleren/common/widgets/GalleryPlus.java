package com.renleren.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Gallery with a page counter ("2/5", shown for two or more images), an optional aspect ratio,
 * and an option to open the images full screen, zoomable, in OverlayPhotoViewer.
 */
public class GalleryPlus extends FrameLayout {

    private final Gallery gallery;
    private final TextView counter;
    @Nullable private Double aspectRatio;
    private boolean hideIfEmpty;

    public GalleryPlus(Context context) {
        this(context, null);
    }

    public GalleryPlus(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        gallery = new Gallery(context);
        addView(gallery, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        counter.setBackgroundColor(0x80000000);
        counter.setPadding(2 * padding, padding, 2 * padding, padding);
        counter.setVisibility(View.GONE);
        LayoutParams counterParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        counterParams.setMargins(2 * padding, 2 * padding, 2 * padding, 2 * padding);
        addView(counter, counterParams);

        gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCounter();
            }
        });
    }

    public Gallery getGalleryView() {
        return gallery;
    }

    /** Sets the layout height in pixels. */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** Height as a fraction of the width; null leaves the height to the layout params. */
    public void setAspectRatio(@Nullable Double ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != null) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Whether setting up with no image hides this view (GONE). */
    public boolean getHideIfEmpty() {
        return hideIfEmpty;
    }

    public void setHideIfEmpty(boolean hideIfEmpty) {
        this.hideIfEmpty = hideIfEmpty;
    }

    /** Shows the images; they are not clickable. */
    public void setupWithUrlList(Collection<String> urls) {
        setup(new ArrayList<>(urls), null);
    }

    /** Shows the images; a click opens them all in OverlayPhotoViewer at the clicked one. */
    public void setupWithZoomForUrls(final List<String> urls, final Activity activity) {
        setup(urls, url -> OverlayPhotoViewer.start(activity, urls, gallery.getCurrentItem()));
    }

    private void setup(List<String> urls, @Nullable Gallery.OnItemClickListener<String> listener) {
        gallery.setupWithUrlsForObjects(urls, urls, listener);
        if (hideIfEmpty) setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        updateCounter();
    }

    private void updateCounter() {
        int count = gallery.getCount();
        counter.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        counter.setText((gallery.getCurrentItem() + 1) + "/" + count);
    }
}
