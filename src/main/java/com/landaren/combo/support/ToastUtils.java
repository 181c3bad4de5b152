package com.landaren.combo.support;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.torvinor.openapi.ComboApplication;

/**
 * Short messages for the player, from any thread, in the SDK's font where the system lets a toast
 * have one.
 */
public class ToastUtils {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile Typeface typeface;

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg) || ComboApplication.getContext() == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ComboApplication.getContext(), msg, Toast.LENGTH_SHORT);
                if (typeface != null && toast.getView() != null) {
                    Tools.applyFont(toast.getView(), null, typeface);
                }
                toast.show();
            }
        });
    }

    /**
     * Takes the SDK's font as it now stands for the toasts that follow.
     */
    public static void updateFont(Activity activity) {
        if (activity != null) {
            typeface = ComboFontManager.createTypeface(activity);
        }
    }
}
