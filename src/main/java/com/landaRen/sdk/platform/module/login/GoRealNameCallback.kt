package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.support.utils.LogUtils

/**
 * The end of the real-name step an auto-login opened. The real-name screen itself reports the
 * login to the game, so this only records how the step ended.
 */
class GoRealNameCallback : RealNameCallback {
    override fun onSuccess() {
        LogUtils.d("auto login: real name bound")
    }

    override fun onFailed() {
        LogUtils.d("auto login: real name not bound")
    }
}
