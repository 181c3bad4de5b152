package com.landaRen.sdk.platform.common.view;

import android.content.Context;

/**
 * The main button with an icon left of its text (set with setCompoundDrawables).
 */
public class LeftImageButton extends MainStyleButton {
    public LeftImageButton(Context context) {
        super(context);
    }

    /**
     * The text size in pixels.
     */
    public void setTextSize(int px) {
        setTextSize((float) px);
    }
}
