package com.landaRen.sdk.platform.common.utils;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.support.ToastUtils;
import com.torvinor.framework.utils.FrameworkTools;

public class MDKTools {
    /**
     * The platform's text for a key, from the SDK's string table.
     */
    public static String getString(String key) {
        return MultiLangManager.INSTANCE.getString(key);
    }

    /**
     * True while the platform has no game activity to show itself on, as before init.
     */
    public static boolean isActivityEmpty() {
        return MDKConfig.getInstance().getActivity() == null;
    }

    public static int string2IntSafely(String s, int defaultValue) {
        return FrameworkTools.stringToIntSafely(s, defaultValue);
    }

    /**
     * A toast when the platform can show one, else a log line.
     */
    public static void toastOrLog(String msg) {
        if (isActivityEmpty()) {
            LogUtils.w(msg);
        } else {
            ToastUtils.show(msg);
        }
    }

    /**
     * Whether the game's runtime config offers another way to verify when the real name is
     * changed.
     */
    public static boolean hasModifyRealNameOtherVerify() {
        return "true".equals(ConfigCenter.INSTANCE.runtimeConfig().load("modify_real_name_other_verify"));
    }
}
