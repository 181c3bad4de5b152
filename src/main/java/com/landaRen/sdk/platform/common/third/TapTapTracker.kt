package com.landaRen.sdk.platform.common.third

import com.torvinor.module.platform.trace.MDKTracker

/**
 * Traces of the TapTap login flow (login type 4): step 6 success, step 7 failure with its reason.
 */
object TapTapTracker {
    private const val TYPE_TAPTAP = 4

    enum class FailReason(val reason: String) {
        /** The TapTap user has no account yet and was sent to bind one. */
        REASON_SKIP_BIND("skip_bind"),
        /** The TapTap session was refused. */
        REASON_SDK_FAIL("sdk_fail")
    }

    fun traceLoginSucceed() {
        MDKTracker.traceLogin(TYPE_TAPTAP, 6)
    }

    fun traceLoginFailed(reason: FailReason) {
        MDKTracker.traceLogin(TYPE_TAPTAP, 7, mapOf("fail_reason" to reason.reason))
    }
}
