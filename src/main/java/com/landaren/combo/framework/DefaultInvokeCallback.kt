/*
 * Every answer form ends in send, which wraps it in one JSON object, traces it and passes it to
 * ComboInternal.answer. Data is always a string: a map is serialized first, and null becomes
 * empty. For example, callbackSuccess("ok", "k" to 1) on index 3 gives
 * {"index":3,"function":…,"ret":0,"msg":"ok","data":"{\"k\":1}"}.
 */
package com.landaren.combo.framework

import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.base.IInvokeCallback
import org.json.JSONObject

/**
 * Answers the game's call [index]: JSON with the index, the function, `ret` (0 on success), `msg`
 * and `data`.
 */
class DefaultInvokeCallback(private val index: Int, private val functionName: String) : IInvokeCallback {
    override fun callback(code: Int, msg: String) = send(code, msg, "")

    override fun callbackSuccess(msg: String) = send(0, msg, "")

    override fun callbackSuccess(msg: String, data: String?) = send(0, msg, data ?: "")

    override fun callbackSuccess(msg: String, data: Map<String, Any?>) = send(0, msg, JSONObject(data).toString())

    override fun callbackSuccess(msg: String, vararg extras: Pair<String, Any?>) = callbackSuccess(msg, mapOf(*extras))

    private fun send(code: Int, msg: String, data: String) {
        val result = JSONObject()
            .put("index", index)
            .put("function", functionName)
            .put("ret", code)
            .put("msg", msg)
            .put("data", data)
            .toString()
        SDKInternalTracer.reportCallback(index, functionName, result)
        ComboInternal.answer(index, functionName, result)
    }
}
