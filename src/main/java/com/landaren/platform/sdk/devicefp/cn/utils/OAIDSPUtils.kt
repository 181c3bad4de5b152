/*
 * Persists the OAID, VAID and AAID as strings in one private preferences file, one key each. The
 * getters return null for a key that was never saved.
 */
package com.landaren.platform.sdk.devicefp.cn.utils

import android.content.Context

/**
 * Keeps the OAID, VAID and AAID across starts.
 */
object OAIDSPUtils {
    private const val SP_NAME = "devicefp_oaid_sp"

    fun getOAID(context: Context): String? = get(context, "oaid")

    fun getVAID(context: Context): String? = get(context, "vaid")

    fun getAAID(context: Context): String? = get(context, "aaid")

    fun saveOAID(context: Context, oaid: String) = save(context, "oaid", oaid)

    fun saveVAID(context: Context, vaid: String) = save(context, "vaid", vaid)

    fun saveAAID(context: Context, aaid: String) = save(context, "aaid", aaid)

    private fun get(context: Context, key: String): String? =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null)

    private fun save(context: Context, key: String, value: String) {
        // apply writes to disk in the background, but the next get sees the value at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
