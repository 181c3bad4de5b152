/*
 * Wraps a JSON configuration string with lookups for top-level keys and for keys of the nested
 * "ext" object, where missing or empty string values come back as null. The constructor parses
 * eagerly, so malformed JSON makes construction throw JSONException.
 */
package com.landaren.combo.config

import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * 执行参数配置
 *
 * 运行配置
 */
data class RuntimeConfig(
        /**
         * 配置原始json字符串
         */
        private val configString: String) {

    /**
     * 配置原始json
     */
    private val runtimeJson = JSONObject(configString)

    /**
     * 扩展字段
     *
     */
    private val extensionJson: JSONObject = runtimeJson.optJSONObject("ext") ?: JSONObject()

    /**
     * 获取扩展字段
     */
    fun extensionValue(key: String): String? {
        //取原始数据
        val value = extensionJson.optString(key)
        return if (value != "") value else null
    }


    /**
     * bbs auth key
     */
    fun bbsAuthKey(): String? {
        val value = runtimeJson.optString("bbs_auth_key")
        return if (value != "") value else null
    }


    /**
     * 按 key 读取配置值，空值返回 null
     */
    fun load(key: String): String? {
        // game() applies !! to this result, so it throws when "game" is missing or empty.
        val value = runtimeJson.optString(key)
        return if (value != "") value else null
    }

    /**
     * 是否开启vn实名
     */
    fun vnRealNameEnabled(): Boolean {
        LogUtils.d("hasVnRealName:${runtimeJson.has("vn_real_name")}")
        // Missing keys, and values that are neither booleans nor the strings true/false, give
        // false; the log reports presence only.
        return runtimeJson.optBoolean("vn_real_name", false)
    }

    /**
     * 取游戏标识
     */
    fun game() = load("game")!!

}
