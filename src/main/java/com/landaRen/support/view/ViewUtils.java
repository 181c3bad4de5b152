package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;

/**
 * Views built in code, as the SDK's screens are.
 */
public class ViewUtils {
    /**
     * A text view with its size in scaled pixels (sp).
     */
    public static TextView createTextViewSP(Context context, int size, int color, String text) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    /**
     * A text view with its size in pixels.
     */
    public static TextView createTextView(Context context, int size, int color, String text) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    public static ImageView createImageView(Context context, String path, int width, int height) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(DrawableUtils.getDrawable(context, path, width, height));
        return view;
    }
}
