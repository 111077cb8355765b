/*
 * Supplies the marker bitmaps the base map bridge places on a Google map. POI markers are the
 * point's own icon inside a circle in the current route's colour, or the theme colour when there
 * is no route. Hotel markers are a scaled drawable inside a theme-coloured circle. Route points
 * are a tinted pin with the stop number drawn on it. Circle markers are anchored at their centre
 * and the pin at its bottom centre, and the static pin drawer can be called without a bridge
 * instance.
 */
package com.zalletra.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.View;

import com.renleren.common.CFApp;
import com.renleren.common.extensions.BitmapExtensionsKt;
import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.MapHelper;
import com.google.android.gms.maps.GoogleMap;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.common.IconMaker;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RoutePoint;
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;

public class RouteCoreGoogleMapBridge extends BaseRouteCoreGoogleMapBridge {
    private static final String TAG = "RouteCoreGoogleMapBridge";
    /**
     * Loaded once, when the class loads, from the application context. It is public and not final,
     * so other code may replace it for every later pin.
     */
    public static Typeface MARKER_TYPEFACE = ContextExtensionsKt.getFont(CFApp.getContext(), R.font.opensanssemibold);

    public RouteCoreGoogleMapBridge(View root, GoogleMap map) {
        super(root, map);
    }

    public RouteCoreGoogleMapBridge(View root, GoogleMap map, RCMapOptions options) {
        super(root, map, options);
    }

    @Override
    protected void setup() {
        super.setup();
        // Runs after the base setup, so this colour replaces any default that the base setup
        // assigns.
        defaultColor = Color.parseColor("#303030");
    }

    @Nullable
    @Override
    protected MapHelper.AnchoredBitmap getPoiImage(MapItem mi) {
        // The item is cast to Point, so any MapItem that is not a Point throws ClassCastException
        // here.
        Bitmap image = MySightPOI.iconForPOI((Point) mi, ScalarExtensions.dp(15));
        Bitmap bitmap1 = IconMaker.wrapWithCircle(
                route != null ? route.getColor() : BaseApp.theme().colorOverWhite(),
                image, 25);
        return new MapHelper.AnchoredBitmap(bitmap1, MapHelper.AnchorPlacement.CENTER);
    }

    @Override
    protected MapHelper.AnchoredBitmap getHotelImage(MapItem mi) {
        int dp = ScalarExtensions.dp(15);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.rooms);
        // The resource is decoded again on every call and forced into a 15dp square, whatever its
        // aspect ratio.
        bmp = Bitmap.createScaledBitmap(bmp, dp, dp, true);
        Bitmap bitmap1 = IconMaker.wrapWithCircle(BaseApp.theme().colorOverWhite(), bmp, 25);
        return new MapHelper.AnchoredBitmap(bitmap1, MapHelper.AnchorPlacement.CENTER);
    }

    @Override
    protected MapHelper.AnchoredBitmap getRoutePointImage(RoutePoint rp) {
        // The adjusted stop number, not the raw one, is what appears on the pin.
        Bitmap bitmap = drawNumberedMySightMarker2(getResources(), rp.getAdjustedStopNumber(), BaseApp.theme().colorOverWhite(), MARKER_TYPEFACE);

        // The image is anchored at its bottom centre rather than its middle.
        return new MapHelper.AnchoredBitmap(bitmap, MapHelper.AnchorPlacement.CENTER_BOTTOM);
    }

    public static Bitmap drawNumberedMySightMarker2(Resources resources, @Nullable Integer number, int color, @Nullable Typeface typeface) {
        Bitmap bmp = BitmapExtensionsKt.tintBitmap(resources, R.drawable.mappin, color);

        float density = resources.getDisplayMetrics().density;
        int dp33 = bmp.getWidth();

        // The text is 12dp for numbers up to 99 and 7dp from 100 upwards, so three digits still
        // fit. At density 2, 5 gives 24px and 120 gives 14px. With no number the size is unused.
        float fontPixels = number != null ? ((number > 99 ? 7 : 12) * density) : 0;

        // With a null number the plain tinted pin is returned with no text.
        if (number != null) {
            Canvas canvas = new Canvas(bmp);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(fontPixels);
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (typeface != null) textPaint.setTypeface(typeface);

            Rect r = new Rect();
            String text = "" + number;
            textPaint.getTextBounds(text, 0, text.length(), r);

            // With centre alignment the text is centred on half the bitmap width, and its baseline
            // sits at 60% of the height.
            canvas.drawText(text, dp33 * 0.5f, bmp.getHeight() * 0.6f, textPaint);
        }

        return bmp;
    }
}
