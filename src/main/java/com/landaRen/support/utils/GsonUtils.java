package com.landaRen.support.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * The object as JSON; null values are left out.
     */
    public static String toString(Object object) {
        return gson.toJson(object);
    }
}
