/*
 * Builds a place header by inflating place_header into itself and binding a gallery, a title, an
 * action button, a subtitle text and a bottom bar. It colors these from the app theme. The gallery
 * height comes from screen width times a fixed ratio. Setting the title or subtitle, adding
 * subtitles and hiding the button all call updateHeaderMargins. That method picks padding and the
 * title margin from the title's measured line count and from whether the button and bottom bar
 * have content. setScrollStateRatio blends the background from the start color toward the nav bar
 * color and fades the title and bar.
 */
package com.zalletra.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renleren.common.extensions.DrawableExtensionsKt;
import com.renleren.common.extensions.ImageViewExtensionsKt;
import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CompoundPlacement;
import com.renleren.common.utils.Image;
import com.renleren.common.widgets.GalleryPlus;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.util.Utils;

public class PlaceHeaderView extends RelativeLayout {
    /**
     * Inflated with this view as root and attached, so the bound views are children of this
     * RelativeLayout.
     */
    public static final int LAYOUT = R.layout.place_header;

    @BindView(R.id.wrapper)
    protected RelativeLayout header;
    @BindView(R.id.bottom_bar)
    protected ViewGroup bottomBarView;
    @BindView(R.id.gallery)
    protected GalleryPlus galleryView;
    @BindView(R.id.button)
    protected ImageButton buttonView;
    @BindView(R.id.title)
    protected TextView titleView;
    @BindView(R.id.left_text)
    protected TextView leftTextView;

    private LayoutInflater layoutInflater;
    private int otherColor;
    private int strongColor;
    private int subtitleColor;

    private int startBgColor;
    private int endBgColor;
    /**
     * Stays 0 until setTitle runs; updateHeaderMargins does nothing while it is 0.
     */
    private int titleLineCount;

    /**
     * Gallery height is screen width times this ratio; for example, 1080 px wide gives 780 px.
     */
    public static final double GALLERY_ASPECT_RATIO = 0.7222222222222222;

    public PlaceHeaderView(Context context) {
        super(context);
        init();
    }

    public PlaceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlaceHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(LAYOUT, this, true);
        ButterKnife.bind(this);

        // In a layout editor preview, setup stops after binding, so no theme colors or gallery
        // sizing are applied.
        if (isInEditMode()) return;

        strongColor = isInEditMode() ? Color.RED : BaseApp.theme().colorOverWhite();
        otherColor = isInEditMode() ? Color.GREEN : BaseApp.theme().colorOverColorOverWhite();
        endBgColor = !isInEditMode() ? BaseApp.theme().getNavBarBackgroundColor() : Color.GREEN;
        subtitleColor = otherColor;

        // The background at scroll ratio 0 is the strong theme color; the nav bar color is reached
        // at ratio 1.
        startBgColor = strongColor;

        header.setBackgroundColor(startBgColor);

        titleView.setTextColor(otherColor);
        ViewExtensions.setFont(titleView, R.font.opensanssemibold);

        // The button background is tinted with the secondary color and its icon with the strong
        // color.
        DrawableExtensionsKt.tint(buttonView.getBackground(), otherColor);
        ImageViewExtensionsKt.tint(buttonView, strongColor);

        leftTextView.setTextColor(subtitleColor);
        Image.icon(R.drawable.map_pin).tint(subtitleColor).placeOn(leftTextView, CompoundPlacement.LEFT);
        ViewExtensions.setFont(leftTextView, R.font.opensanssemibold);
        ViewExtensions.addPadding(leftTextView, ScalarExtensions.dp(5), 0, ScalarExtensions.dp(5), 0);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * GALLERY_ASPECT_RATIO);
        galleryView.setHeight(height);
        galleryView.getGalleryView().scaleUp();
    }

    public GalleryPlus getGalleryView() {
        return galleryView;
    }

    public void setTitle(CharSequence title) {
        // The line count is measured for the new text before it is set, because
        // updateHeaderMargins needs it.
        titleLineCount = getLineCount(title, titleView);
        updateHeaderMargins();
        titleView.setText(title);
    }

    private void updateHeaderMargins() {
        if (titleLineCount == 0) return;

        // One-line titles get a 20 dp gap, and longer titles get 10 dp.
        int gap = ScalarExtensions.dp((titleLineCount == 1) ? 20 : 10);
        boolean buttonIsVisible = buttonView.getVisibility() == View.VISIBLE;
        // The bar counts as having content when the left text is non-empty or it holds more than
        // one child, as after addSubtitle.
        boolean bottomIsVisible = leftTextView.getText().length() > 0 || bottomBarView.getChildCount() > 1;

        // With no button and no bar content, the bar is hidden and the header gets twice the gap
        // above and below, for example 40 dp each for one line.
        if (!buttonIsVisible && !bottomIsVisible) {
            bottomBarView.setVisibility(View.GONE);
            header.setPadding(header.getPaddingLeft(), gap * 2, header.getPaddingRight(), gap * 2);
            ((MarginLayoutParams) titleView.getLayoutParams()).topMargin = 0;
            titleView.requestLayout();
            return;
        }

        if (bottomIsVisible) {
            bottomBarView.setVisibility(View.VISIBLE);
            LayoutParams p = (LayoutParams) bottomBarView.getLayoutParams();

            bottomBarView.setPadding(bottomBarView.getPaddingLeft(), gap, bottomBarView.getPaddingRight(), gap);
            p.height = LayoutParams.WRAP_CONTENT;
            p.topMargin = 0;
            p.bottomMargin = 0;

            bottomBarView.setLayoutParams(p);
        }
        if (buttonIsVisible) {
            ((MarginLayoutParams) titleView.getLayoutParams()).topMargin = ScalarExtensions.dp((titleLineCount == 1) ? 10 : 0);
            titleView.requestLayout();
        } else {
            ((MarginLayoutParams) titleView.getLayoutParams()).topMargin = 0;
            titleView.requestLayout();
        }
    }

    /**
     * Lays out the text at the title's size and typeface across the full screen width minus the
     * title's own padding, not the view's actual width. It uses no extra spacing and no font
     * padding.
     */
    private static int getLineCount(CharSequence text, TextView titleView) {
        Paint paint = new Paint();
        paint.setTextSize(titleView.getTextSize());
        paint.setTypeface(titleView.getTypeface());
        int width = titleView.getResources().getDisplayMetrics().widthPixels - (titleView.getPaddingLeft() + titleView.getPaddingRight());
        StaticLayout layout = new StaticLayout(text, new TextPaint(paint), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        return layout.getLineCount();
    }

    /**
     * Sets only the image and click handler; visibility and margins are left unchanged.
     */
    public void setButton(Drawable drawable, @Nullable View.OnClickListener listener) {
        buttonView.setImageDrawable(drawable);
        buttonView.setOnClickListener(listener);
    }

    public void setPointSubtitle(@Nullable String subtitle) {
        // Any non-null value, even an empty one, shows the view and recomputes margins; null hides
        // it without recomputing them.
        if (subtitle != null) {
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setText(subtitle);
            updateHeaderMargins();
        } else {
            leftTextView.setVisibility(View.GONE);
        }
    }

    public void addSubtitle(String text, String value) {
        // Inflated against bottomBarView for its layout params, then attached by addView; the
        // margins are recomputed because the bar now has content.
        TextView tv = (TextView) layoutInflater.inflate(R.layout.place_header_subtitle, bottomBarView, false);
        Utils.setIconText(tv, value, text, subtitleColor, R.font.opensanssemibold);
        bottomBarView.addView(tv);
        updateHeaderMargins();
    }

    public void setScrollStateRatio(float ratio) {
        // A NaN ratio counts as 0: the start color, bottom bar and title fully shown.
        if (Float.isNaN(ratio)) ratio = 0;
        header.setBackgroundColor(ScrollUtils.mixColors(startBgColor, endBgColor, ratio));
        bottomBarView.setAlpha(1 - ratio);
        titleView.setAlpha(1 - ratio);
    }

    public ImageButton getButton() {
        return this.buttonView;
    }

    /**
     * Button visibility is an input to the margin rules, so hiding it triggers a recompute.
     */
    void hideButton() {
        buttonView.setVisibility(View.GONE);
        updateHeaderMargins();
    }
}
