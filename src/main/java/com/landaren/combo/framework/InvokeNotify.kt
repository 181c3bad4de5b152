package com.landaren.combo.framework

import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONObject

/**
 * Pushes an event the game did not ask for, such as a logout.
 */
object InvokeNotify {
    fun notify(name: String, msg: String) {
        val result = JSONObject().put("name", name).put("msg", msg).toString()
        SDKInternalTracer.reportNotify(result)
        TransferBridgeFactory.bridge()?.notify(result)
    }
}
