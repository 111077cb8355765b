package com.zalletra;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.renleren.common.utils.UIL;

import pt.beware.RouteCore.Point;

/**
 * The category (subtype) icon of a point, as a URL for the lists and as a bitmap for the map and AR
 * markers.
 */
public class MySightPOI {

    /**
     * The URL of the point's category icon, or null when the point has none (blank counts as none).
     */
    @Nullable
    public static String iconForPoint(Point point) {
        String icon = point.getSubTypeMultimedia();
        if (icon == null || icon.trim().isEmpty()) return null;
        return icon.trim();
    }

    /**
     * The point's category icon loaded at about sizePx, or null when the point has no icon. This
     * loads synchronously, so it is meant for the callers that build markers.
     */
    @Nullable
    public static Bitmap iconForPOI(Point point, int sizePx) {
        String icon = iconForPoint(point);
        if (icon == null) return null;
        return UIL.getImage(icon, sizePx);
    }
}
