package com.landaRen.support.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's open screens, each under its screen's name, so that all can be closed at once.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private final Map<String, Activity> activities = new LinkedHashMap<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public synchronized void setActivity(String key, Activity activity) {
        activities.put(key, activity);
    }

    /**
     * Forgets the screen, unless another activity has since been kept under the same name.
     */
    public synchronized void onDestroy(String key, Activity activity) {
        if (activities.get(key) == activity) {
            activities.remove(key);
        }
    }

    /**
     * Finishes every SDK screen still open.
     */
    public synchronized void clear() {
        for (Activity activity : new ArrayList<>(activities.values())) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
