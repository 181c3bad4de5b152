package com.landaRen.support.view;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * A keyboard action listener that takes one action and ignores the others that follow within half
 * a second.
 */
public abstract class TimeEditorActionListener implements TextView.OnEditorActionListener {
    private static final long INTERVAL = 500;
    private long last = -INTERVAL;

    public abstract boolean onSingleEditorAction(TextView v, int actionId, KeyEvent event);

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        long now = SystemClock.elapsedRealtime();
        if (now - last < INTERVAL) {
            return true;
        }
        last = now;
        return onSingleEditorAction(v, actionId, event);
    }
}
