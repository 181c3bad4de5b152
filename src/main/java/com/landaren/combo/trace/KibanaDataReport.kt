package com.landaren.combo.trace

import com.landaren.combo.info.SDKInfo
import com.landaren.telemetry.Telemetry
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.HostConfig
import org.json.JSONObject

/**
 * Sends the SDK's trace and event maps to the report server, each with the device, the
 * environment and the app it came from.
 */
class KibanaDataReport private constructor() {

    fun report(data: Map<String, Any?>) {
        val json = JSONObject()
        for ((key, value) in data) {
            json.put(key, value ?: JSONObject.NULL)
        }
        json.put("device_id", SDKInfo.deviceId())
        json.put("sdk_env", HostConfig.getEnv())
        json.put("bundle_id", ComboApplication.getContext().packageName)
        Telemetry.reportToKibana("${HostConfig.server()}$REPORT_PATH", json.toString(), 0, true)
    }

    companion object {
        const val REPORT_PATH = "/common/report/batch"

        private val instance = KibanaDataReport()

        @JvmStatic
        fun getInstance(): KibanaDataReport = instance
    }
}
