/*
 * Caches three typefaces from the app's font assets in a static array indexed by style: 0 light, 1
 * thin, 2 regular.
 */
package com.dravitro.smartalarm.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public final class FontUtils {
    private static final Typeface[] TYPEFACES = new Typeface[3];

    /**
     * Returns null until loadTypefaces has run. A style outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Typeface getTypeface(int style) {
        return TYPEFACES[style];
    }

    public static void loadTypefaces(Context context) {
        final AssetManager assets = context.getAssets();

        TYPEFACES[0] = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf");
        TYPEFACES[1] = Typeface.createFromAsset(assets, "fonts/Roboto-Thin.ttf");
        TYPEFACES[2] = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
    }

    public static void applyTypeface(TextView textView, int style) {
        textView.setTypeface(getTypeface(style));
    }
}
