package com.landaren.combo.language

import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * The SDK's texts by key, from the string table in assets; a key the table lacks shows as itself.
 */
object MultiLangManager {
    private const val TABLE = "sdk/lang/strings.json"

    private val table: JSONObject by lazy {
        ComboApplication.getContext().assets.open(TABLE).use { JSONObject(it.reader().readText()) }
    }

    fun getString(key: String): String = table.optString(key, key)
}
