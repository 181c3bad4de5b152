/*
 * Collects H5 log entries as JSON strings and forwards them to Telemetry's Kibana reporting, gated
 * by a remote config. init registers a config-ready callback that either disables logging or
 * starts Telemetry, sets the minimum level and marks the module ready. Before that callback runs,
 * h5log hands entries to helper instead of sending them. setEnvironment fills area and url, which
 * initTelemetry and h5log then read.
 */
package com.torvinor.framework.module.log

import android.app.Application
import android.content.Context

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.HostConfig
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.utils.JSONHelper
import com.landaren.telemetry.Telemetry

import org.json.JSONObject

object LogModule : IComboModuleInterfaceRoot {
    private var state = 0 // -1表示不使用telemetry, 0表示等待(用cache), 1表示已经完成初始化

    private var area = "cn"
    private var url = ""
    /**
     * Default threshold; it is replaced only when the config names an existing LogLevel exactly.
     */
    private var logLevel = LogLevel.Info

    private val helper = LogHelper<String>()

    override fun init(context: Application) {
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any?>) {
                val logConfig = JSONHelper.fromJSON(config["h5log_config"].toString(), LogConfig::class.java)
                // A missing or unparsable config, or any enable value other than 1, sets state to
                // -1 and discards the buffered entries.
                if (logConfig == null || logConfig.enable != 1) {
                    state = -1
                    helper.clear()
                    return
                }

                initTelemetry(context)

                // Membership is checked first because valueOf throws on an unknown name, so an
                // unmatched level keeps the current threshold.
                LogLevel.values().map { it.name }.also {
                    if (logConfig.level in it) {
                        logLevel = LogLevel.valueOf(logConfig.level)
                    }
                }

                // state is set before helper.loop runs, so any entry helper passes back to h5log
                // is reported rather than buffered again.
                state = 1
                helper.loop(::h5log)
            }
        })
    }

    override fun setEnvironment(env: Int) {
        // url stays empty until this runs.
        if (ConfigCenter.currentConfig().isOversea()) {
            area = "os"
            url = if (HostConfig.isDev())
                "${HostConfig.server()}/common/h5log/log/batch?topic=plat_explog_sdk_v2"
            else
                "${HostConfig.server()}/common/h5log/log/batch?topic=plat_explog_sdk_v2"
        } else {
            area = "cn"
            url = if (HostConfig.isDev())
                "${HostConfig.server()}/common/h5log/log/batch?topic=plat_explog_sdk_v2"
            else
                "${HostConfig.server()}/common/h5log/log/batch?topic=plat_explog_sdk_v2"
        }
    }

    override fun setLanguage(lang: String) {}

    fun initTelemetry(context: Context) {
        Telemetry.initEnv(context, "", 0, 0)
        Telemetry.setConfig(JSONHelper.toJSONString(mapOf("area" to area)))
        Telemetry.startKibanaService(url)
    }

    fun h5log(params: String?) {
        // Ignores all entries once disabled, and ignores null ones.
        if (state < 0 || params == null) return
        if (state > 0) {
            try {
                val entry = JSONObject(params)
                // Bad JSON, a missing log_level, or an unknown level name throws here, so the
                // entry is dropped and logged.
                val entryLevel = LogLevel.valueOf(entry.getString("log_level"))
                entry.put("device_id", SDKInfo.deviceId())
                entry.put("sdk_env", HostConfig.getEnv())
                entry.put("device_name", DeviceUtils.getUserName(ComboApplication.getContext()))
                entry.put("bundle_id", ComboApplication.getContext().applicationInfo.packageName)
                // Compares by enum declaration order.
                if (entryLevel >= logLevel) {
                    Telemetry.reportToKibana(url, entry.toString(), 0, true)
                }
            } catch (e: Exception) {
                ComboLog.e("cast h5log string error: $params")
            }
        } else {
            // With state 0 the config is not ready yet, so the raw string is buffered.
            helper.offer(params)
        }
    }
}
