package com.landaRen.support.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The one form font files are stored and looked up under: lower case with the ".ttf" suffix,
 * e.g. "zh-cn.ttf".
 */
public class FontNameUtils {
    private static final String SUFFIX = ".ttf";

    /**
     * A font name as the server or a caller gives it, in the stored form: "ZH-CN.ttf" or "zh-cn"
     * becomes "zh-cn.ttf".
     */
    public static String shortToNormalFontName(String name) {
        String normal = name.trim().toLowerCase(Locale.ROOT);
        return normal.endsWith(SUFFIX) ? normal : normal + SUFFIX;
    }

    /**
     * The font file of a language: "zh-cn" gives "zh-cn.ttf".
     */
    public static String languageToFontName(String lang) {
        return shortToNormalFontName(lang);
    }

    /**
     * An empty name, or one not in the stored form (so never looked up), is invalid.
     */
    public static boolean isFontNameInvalid(String name) {
        return TextUtils.isEmpty(name) || !name.equals(shortToNormalFontName(name));
    }
}
