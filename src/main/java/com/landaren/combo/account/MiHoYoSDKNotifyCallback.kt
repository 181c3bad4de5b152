package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import com.landaren.combo.interf.IAccountModule

/**
 * Passes the platform's notices on to the account module's callback; equal when it passes to an
 * equal callback.
 */
data class MiHoYoSDKNotifyCallback(val callback: IAccountModule.IMiHoYoSDKNotifyCallback) : IMiHoYoSDKNotifyCallback {
    override fun onAccountSwitch() {
        callback.onAccountSwitch()
    }

    override fun onOpenBind() {
        callback.onOpenBind()
    }
}
