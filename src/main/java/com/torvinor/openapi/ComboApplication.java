package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.framework.ComboInternal;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.launch.LaunchHandler;

import java.lang.ref.WeakReference;

/**
 * The SDK's start: the host calls {@link #init} from its Application, and hands its activity's
 * permission results to {@link #onRequestPermissionsResult}.
 */
public class ComboApplication {
    private static Application application;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        ConfigCenter.INSTANCE.init(app);
        TransferBridgeFactory.INSTANCE.load(ConfigCenter.INSTANCE.hostSetting("combo_transfer_bridge"));
        ComboInternal.INSTANCE.init(app);
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The activity in front, else the game's.
     */
    public static Activity getCurrentActivity() {
        Activity activity = currentActivity.get();
        return activity != null && !activity.isFinishing() ? activity : SDKConfig.getInstance().getActivity();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LaunchHandler.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
