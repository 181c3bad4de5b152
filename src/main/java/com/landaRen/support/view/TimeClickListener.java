package com.landaRen.support.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click and ignores the others that follow within half a second.
 */
public abstract class TimeClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long last = -INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - last >= INTERVAL) {
            last = now;
            onSingleClick(v);
        }
    }
}
