package com.torvinor.module.platform.utils;

import com.landaren.combo.language.MultiLangManager;

public class PlatformTools {
    /**
     * The combo layer's text for a key, from the SDK's string table.
     */
    public static String getString(String key) {
        return MultiLangManager.INSTANCE.getString(key);
    }
}
