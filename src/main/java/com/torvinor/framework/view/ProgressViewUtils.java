/*
 * Adds and removes a full-screen loading overlay on an activity's content view, always doing the
 * view work on the UI thread. show either adds the overlay that build makes or, when one tagged
 * TAG is already there, only updates its label. hide removes the tagged overlay if present. The
 * overlay's tag and its label's derived tag are how later calls find them, so repeated shows never
 * stack overlays.
 */
package com.torvinor.framework.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading view: a spinner with a text over the activity's content, which also holds back
 * touches until it is hidden. One per activity.
 */
public class ProgressViewUtils {
    private static final String TAG = "combo_progress_view";

    public static void show(final Activity activity, final String text) {
        if (activity == null) {
            return;
        }
        // findViewById and addView must run on the UI thread, so the work is posted there; a call
        // already on the UI thread runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                View shown = content.findViewWithTag(TAG);
                // A second show while visible keeps the same overlay and only swaps its text.
                if (shown != null) {
                    ((TextView) shown.findViewWithTag(TAG + "_text")).setText(text);
                    return;
                }
                content.addView(build(activity, text), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public static void hide(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                View shown = content.findViewWithTag(TAG);
                if (shown != null) {
                    content.removeView(shown);
                }
            }
        });
    }

    private static View build(Activity activity, String text) {
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(TAG);
        // Being clickable makes the overlay consume touches, so views underneath receive none.
        overlay.setClickable(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(activity, 16);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB black with alpha 0xCC (204 of 255), about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(activity, 8));
        box.setBackground(background);

        box.addView(new ProgressBar(activity));
        TextView label = new TextView(activity);
        label.setTag(TAG + "_text");
        label.setTextColor(Color.WHITE);
        label.setText(text);
        box.addView(label);

        overlay.addView(box, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return overlay;
    }

    /**
     * Converts dp to pixels with the screen density and truncates, e.g. 16 dp at density 2.0 gives
     * 32 px.
     */
    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
