// Stand-in for the jwetherell augmented-reality framework's Radar (never published). Plain: the
// stand-in draws no radar and only keeps the images and padding it is given. Written from the app's
// callers (ar/ArFragment.java).
package com.jwetherell.augmented_reality.ui;

import android.graphics.Bitmap;

public class Radar {

    public static Bitmap circleImage;
    public static Bitmap icon;
    private static int paddingY;

    public static void setPaddingY(int padding) {
        paddingY = padding;
    }
}
