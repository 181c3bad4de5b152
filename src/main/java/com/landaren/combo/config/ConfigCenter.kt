/*
 * Reads the host's manifest meta-data at init, sets the server address that every combo request
 * starts from, and serves other settings by key. It also fetches the remote config and hands it to
 * ComboProdConfig. Until init runs, hostSetting finds nothing.
 */
package com.landaren.combo.config

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.HostConfig

/**
 * The host's settings, from its manifest meta-data: `combo_runtime_config` (the runtime config
 * JSON), `combo_server` (the one address every server request goes to) and
 * `combo_transfer_bridge`; and the remote config, fetched per environment.
 */
object ConfigCenter {
    private val prodConfig = ComboProdConfig()
    private val currentConfig = CurrentConfig()
    private var metaData = Bundle()

    fun init(application: Application) {
        // A manifest with no meta-data gives null. An empty Bundle replaces it, so lookups return
        // null instead of failing.
        metaData = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
        HostConfig.setServer(metaData.getString("combo_server"))
    }

    /**
     * Any meta-data value is turned into text; a missing key gives null.
     */
    fun hostSetting(key: String): String? = metaData.get(key)?.toString()

    fun prodConfig(): ComboProdConfig = prodConfig

    fun currentConfig(): CurrentConfig = currentConfig

    /**
     * With no runtime config setting, an empty JSON object is used.
     */
    fun runtimeConfig(): RuntimeConfig = RuntimeConfig(hostSetting("combo_runtime_config") ?: "{}")

    fun fetchProdConfig() {
        ComboNetClient.default().requestWithUrlId("getConfig").withRequestConfig {
            it.addQuery("env", HostConfig.getEnv().toString())
            it.addQuery("game_biz", SDKInfo.getCallerInfo().gameBiz)
        }.enqueue(object : ComboResponseCallback<Map<String, Any>>() {
            override fun onSuccess(response: Map<String, Any>?) {
                // An answer without data still marks the config ready, with an empty map. A
                // failure only logs, so waiting callbacks keep waiting.
                prodConfig.setConfig(response ?: emptyMap())
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                ComboLog.w("prod config failed: $errCode", t)
            }
        })
    }
}
