package com.landaRen.sdk.platform.module.pay

import com.landaRen.sdk.platform.SdkActivity
import com.torvinor.openapi.ComboApplication

/**
 * The SDK screens stacked over the game.
 */
object PipeActivityManager {
    /**
     * Closes the SDK screen in front.
     */
    fun pop() {
        val activity = ComboApplication.getCurrentActivity()
        if (activity is SdkActivity) {
            activity.finish()
        }
    }
}
