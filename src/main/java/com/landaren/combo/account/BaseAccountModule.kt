package com.landaren.combo.account

import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/**
 * An account channel: once the channel's own login succeeded, the combo login makes the session.
 */
abstract class BaseAccountModule : IChannelModule, IGameLifecycle {
    fun startComboLogin(params: JSONObject, callback: ComboLoginManager.IComboLoginCallback) {
        ComboLoginManager.login(params, callback)
    }
}
