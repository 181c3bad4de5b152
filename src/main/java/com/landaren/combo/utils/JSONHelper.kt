/*
 * Gson conversion, where fromJSON turns any parse failure into null instead of throwing.
 */
package com.landaren.combo.utils

import com.google.gson.Gson

object JSONHelper {
    private val gson = Gson()

    fun <T> fromJSON(json: String?, cls: Class<T>): T? = try {
        gson.fromJson(json, cls)
    } catch (e: Exception) {
        null
    }

    fun toJSONString(obj: Any?): String = gson.toJson(obj)
}
