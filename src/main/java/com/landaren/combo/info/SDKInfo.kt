package com.landaren.combo.info

import android.content.Context
import com.landaren.combo.config.ConfigCenter
import com.torvinor.openapi.ComboApplication
import java.util.UUID

/**
 * What the SDK knows of its caller and this device.
 */
object SDKInfo {
    class CallerInfo {
        var language: String = "zh-cn"
        var gameBiz: String = ""

        /** The game's version: the host app's version name. */
        val gameVersion: String
            get() = ComboApplication.getContext().let {
                it.packageManager.getPackageInfo(it.packageName, 0).versionName
            } ?: ""
    }

    private val callerInfo = CallerInfo()

    fun getCallerInfo(): CallerInfo = callerInfo

    fun gameBiz(): String = callerInfo.gameBiz

    /** The client type of the game's runtime config (client_type). */
    fun getClientType(): Int = ConfigCenter.runtimeConfig().load("client_type")?.toIntOrNull() ?: 0

    /** The sub-channel of the game's runtime config (sub_channel_id). */
    fun subChannelId(): Int = ConfigCenter.runtimeConfig().load("sub_channel_id")?.toIntOrNull() ?: 0

    /**
     * The app as the combo server knows it: its id, and the key its requests are signed with.
     */
    class EnvInfo(val appId: Int, val appKey: String)

    fun getEnvInfo(): EnvInfo = ConfigCenter.runtimeConfig().let {
        EnvInfo(it.load("app_id")?.toIntOrNull() ?: 0, it.load("app_key") ?: "")
    }

    fun getChannelId(): Int = ConfigCenter.runtimeConfig().load("channel_id")?.toIntOrNull() ?: 0

    fun game(): String = ConfigCenter.runtimeConfig().game()

    /**
     * A random id made on the first run and kept.
     */
    @Synchronized
    fun deviceId(): String {
        val sp = ComboApplication.getContext().getSharedPreferences("combo_sdk_info", Context.MODE_PRIVATE)
        return sp.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            sp.edit().putString("device_id", it).apply()
        }
    }
}
