package com.landaRen.support.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's images: files it ships in assets (or absolute files), loaded by path. Nine-patch
 * images ({@code .9.png}) ship uncompiled, with their 1-pixel black marker border; this class
 * reads the markers itself and builds the stretchable drawable.
 */
public class DrawableUtils {
    private static final int NO_COLOR = 0x00000001;

    public static Drawable getDrawable(Context context, String path) {
        Bitmap bitmap = decode(context, path);
        return bitmap == null ? null : bitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The image scaled to width x height pixels, or null when the path gives no image.
     */
    public static Drawable getDrawable(Context context, String path, int width, int height) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap == null ? null : bitmapDrawable(context.getResources(), bitmap);
        }
        return bitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public static Drawable getDrawable(Context context, String path, int size) {
        return getDrawable(context, path, size, size);
    }

    /**
     * A nine-patch image at the design scale (see ScreenUtils), or null when the path gives no
     * image.
     */
    public static Drawable getNineDrawable(Context context, String path) {
        return nineDrawable(context, path, ScreenUtils.getDesignPx(context, 1000) / 1000f, -1);
    }

    /**
     * A nine-patch image scaled so that its height is the button's height, which keeps its corners
     * in proportion to the button.
     */
    public static Drawable getNineDrawableForMainStyleButton(Context context, String path, int height) {
        return nineDrawable(context, path, 0, height);
    }

    /**
     * Shows pressed while the view is pressed, else normal.
     */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * Shows selected while the view is selected, else normal.
     */
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private static BitmapDrawable bitmapDrawable(Resources resources, Bitmap bitmap) {
        // Drawn at its pixel size, with no density scaling.
        bitmap.setDensity(resources.getDisplayMetrics().densityDpi);
        return new BitmapDrawable(resources, bitmap);
    }

    private static Bitmap decode(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.d("image not found: " + path);
            return null;
        }
    }

    /**
     * Builds the nine-patch: the top and left markers give the stretching areas, the bottom and
     * right ones the content padding. The image is scaled by scale, or to height when height > 0.
     */
    private static Drawable nineDrawable(Context context, String path, float scale, int height) {
        Bitmap raw = decode(context, path);
        if (raw == null || raw.getWidth() < 3 || raw.getHeight() < 3) {
            return null;
        }
        int w = raw.getWidth() - 2;
        int h = raw.getHeight() - 2;
        if (height > 0) {
            scale = height / (float) h;
        }
        List<Integer> xDivs = markers(raw, true, 0);
        List<Integer> yDivs = markers(raw, false, 0);
        List<Integer> xPad = markers(raw, true, raw.getHeight() - 1);
        List<Integer> yPad = markers(raw, false, raw.getWidth() - 1);
        Bitmap bitmap = Bitmap.createBitmap(raw, 1, 1, w, h);
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        if (sw != w || sh != h) {
            bitmap = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
        }
        scaleAll(xDivs, sw / (float) w);
        scaleAll(yDivs, sh / (float) h);
        scaleAll(xPad, sw / (float) w);
        scaleAll(yPad, sh / (float) h);
        Rect padding = new Rect(
                xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
                xPad.isEmpty() ? 0 : sw - xPad.get(xPad.size() - 1),
                yPad.isEmpty() ? 0 : sh - yPad.get(yPad.size() - 1));
        Resources resources = context.getResources();
        bitmap.setDensity(resources.getDisplayMetrics().densityDpi);
        return new NinePatchDrawable(resources, bitmap, chunk(xDivs, yDivs, padding), padding, null);
    }

    /**
     * The black runs of one border line as [start, end) pairs, in coordinates of the image inside
     * the border.
     */
    private static List<Integer> markers(Bitmap raw, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<>();
        int length = horizontal ? raw.getWidth() - 1 : raw.getHeight() - 1;
        boolean inRun = false;
        for (int i = 1; i <= length; i++) {
            boolean black = i < length
                    && (horizontal ? raw.getPixel(i, line) : raw.getPixel(line, i)) == Color.BLACK;
            if (black != inRun) {
                divs.add(i - 1);
                inRun = black;
            }
        }
        return divs;
    }

    private static void scaleAll(List<Integer> values, float scale) {
        for (int i = 0; i < values.size(); i++) {
            values.set(i, Math.round(values.get(i) * scale));
        }
    }

    /**
     * The serialized nine-patch chunk the platform reads from compiled images.
     */
    private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
