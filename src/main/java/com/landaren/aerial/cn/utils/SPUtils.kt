package com.landaren.aerial.cn.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the OAID across starts.
 */
object SPUtils {
    private const val SP_NAME = "aerial_cn_sp"
    private const val KEY_OAID = "oaid"

    private var sp: SharedPreferences? = null

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The saved OAID, empty when none is.
     */
    fun getOAID(): String = sp?.getString(KEY_OAID, null) ?: ""

    fun saveOAID(oaid: String) {
        sp?.edit()?.putString(KEY_OAID, oaid)?.apply()
    }
}
