package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A one-line text that scrolls when it does not fit, without having to be focused.
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
