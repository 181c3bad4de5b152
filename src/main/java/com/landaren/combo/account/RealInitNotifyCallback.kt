package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule

/**
 * What the account module does with the platform's own notices: an account switched or logged
 * out in a platform page ends the session and tells the game; a page asking to bind opens the
 * guest bind. One is as good as another, so the platform keeps only one.
 */
class RealInitNotifyCallback : IAccountModule.IMiHoYoSDKNotifyCallback {
    override fun onAccountSwitch() {
        ComboLoginManager.forceLogout("account switched")
    }

    override fun onOpenBind() {
        ComboLoginManager.accountModuleImpl?.guestBindPhone(object : IAccountModule.IGuestBindCallback {
            override fun onSuccess(msg: String) {}

            override fun onFailed(code: Int, e: Exception) {}

            override fun onCancel() {}
        })
    }

    override fun equals(other: Any?): Boolean = other is RealInitNotifyCallback

    override fun hashCode(): Int = RealInitNotifyCallback::class.hashCode()
}
