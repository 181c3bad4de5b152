/*
 * Sends login tracking events through MDKTracker.traceLogin. Every call uses the same first code
 * and its own second code, along with a map of the source and, for most events, the ticket. The
 * string constants are the source and failure-reason values that callers pass in.
 */
package com.landaRen.sdk.platform.module.login.auth

import com.torvinor.module.platform.trace.MDKTracker

/**
 * 埋点上报逻辑
 */
object AuthTracker {

    val SOURCE_VIEW_ACCOUNT = "account"
    val SOURCE_VIEW_CAPTCHA = "code"
    val SOURCE_VIEW_AUTH = "auth"

    val FAIL_REASON_PULL = "pull_lab_fail"
    val FAIL_REASON_NOT_INSTALL = "no_lab"
    val FAIL_REASON_TOKEN_REQUEST = "token_fail"
    val FAIL_REASON_CANCEL = "cancel"

    fun clickAuth(sourceType: String) {
        val map = hashMapOf<String, Any>("source" to sourceType)
        MDKTracker.traceLogin(10,
            5,
            map)
    }

    fun tokenRequest(ticket: String?, sourceType: String) {
        // A null ticket is sent as an empty string, because the map holds only non-null values.
        val map = hashMapOf<String, Any>("ticket" to (ticket ?: ""),"source" to sourceType)
        MDKTracker.traceLogin(10,
            8,
            map)
    }

    fun loginSucceed(ticket: String?, sourceType: String) {
        val map = hashMapOf<String, Any>("ticket" to (ticket ?: ""),"source" to sourceType)
        MDKTracker.traceLogin(10,
            6,
            map)
    }


    fun loginFailed(ticket: String?, sourceType: String, reason: String) {
        // reason is sent as given; the FAIL_REASON constants above are the values defined for it.
        val map = hashMapOf<String, Any>("ticket" to (ticket ?: ""), "source" to sourceType, "fail_reason" to reason)
        MDKTracker.traceLogin(10,
            7,
            map)
    }
}
