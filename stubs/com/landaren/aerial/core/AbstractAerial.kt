// Stand-in for the maker's attribution library core (not available here): a small working
// replacement that starts with its config, tells its listeners of the first start and posts each
// attribution event, with the current provider values, to the attribution endpoint of the one
// server address.
package com.landaren.aerial.core

import android.content.Context
import com.landaRen.support.http.OkhttpHelper
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.utils.LogUtil
import com.torvinor.support.base.HostConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractAerial {
    @Volatile
    private var config: AerialConfig? = null

    @Volatile
    private var disabled = false

    private val updatedValues = ConcurrentHashMap<String, String>()

    private val sender = Executors.newSingleThreadExecutor { r -> Thread(r, "aerial").apply { isDaemon = true } }

    abstract fun init(config: AerialConfig)

    abstract fun reportAttribution(json: String)

    abstract fun reportAttribution(map: Map<String, String>)

    abstract fun updateProviderValue(key: String, value: String)

    protected fun doInit(config: AerialConfig) {
        LogUtil.level = config.logLevel
        config.extraProviders.forEach { it.init(config.context) }
        this.config = config
        disabled = false
        val sp = config.context.getSharedPreferences("aerial_sdk", Context.MODE_PRIVATE)
        val key = "first_init_done_" + config.sdkParam.appId
        if (!sp.getBoolean(key, false)) {
            sp.edit().putBoolean(key, true).apply()
            config.listeners.forEach {
                it.onReceiveEvent(AerialEvent.SDK_INIT_FIRST_TIME, "first init of app ${config.sdkParam.appId}")
            }
        }
    }

    /**
     * An event the game wrote as JSON; it is not one of the SDK's own events unless it says so.
     */
    protected fun doReportAttribution(json: String) {
        val map = LinkedHashMap<String, String>()
        try {
            val event = JSONObject(json)
            event.keys().forEach { map[it] = event.get(it).toString() }
        } catch (e: JSONException) {
            LogUtil.d("event is not JSON: $json")
            return
        }
        map.putIfAbsent("isdefaultevent", "0")
        doReportAttribution(map)
    }

    protected fun doReportAttribution(map: Map<String, String>) {
        val config = config
        if (config == null || disabled) {
            LogUtil.d("not started, event dropped: $map")
            return
        }
        val params = JSONObject()
        config.providers.forEach { params.put(it.key, it.value) }
        config.extraProviders.forEach { params.put(it.key, it.getValue()) }
        updatedValues.forEach { (key, value) -> params.put(key, value) }
        val body = JSONObject()
            .put("app_id", config.sdkParam.appId)
            .put("area", config.area)
            .put("env", config.env)
            .put("event", JSONObject(map))
            .put("params", params)
            .toString()
        sender.execute { post(body) }
    }

    protected fun doUpdateProviderValue(key: String, value: String) {
        updatedValues[key] = value
    }

    fun disable() {
        disabled = true
    }

    private fun post(body: String) {
        val request = Request.Builder().url("${HostConfig.server()}/aerial/api/report")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        try {
            OkhttpHelper.getOkHttpClient().newCall(request).execute().use {
                LogUtil.d("event sent: ${it.code} ${it.body?.string()}")
            }
        } catch (e: Exception) {
            LogUtil.d("event not sent: $e")
        }
    }
}
