package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes in the SDK's design units: a screen's shorter side is 750 units long, so a panel drawn in
 * units keeps its proportions on every screen and in either orientation.
 */
public class ScreenUtils {
    private static final float DESIGN_SHORT_SIDE = 750f;

    public static int getDesignPx(Context context, int designPx) {
        return getDesignPx(context, (float) designPx);
    }

    public static int getDesignPx(Context context, float designPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_SHORT_SIDE;
        return (int) (designPx * scale + 0.5f);
    }

    /**
     * Pixels as scaled pixels (sp) at the device's font scale.
     */
    public static float px2sp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getLayoutWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getLayoutHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system status bar's height in pixels, 0 when the system does not give it.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
