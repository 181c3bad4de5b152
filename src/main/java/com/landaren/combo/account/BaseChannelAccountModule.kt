/*
 * Gives channel account modules default behaviour built on the shared SDKData user record: login
 * data mirrors that record, unconfirmed logout reuses logout, and the anti-addiction check
 * succeeds at once with an empty JSON object.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

abstract class BaseChannelAccountModule : BaseAccountModule(), ICNChannelModule {
    override fun getLoginData(): IAccountModule.LoginData? {
        if (SDKData.instance.userData == null) {
            return null
        }
        return SDKData.instance.userData?.run {
            // A null heartBeat is passed on as false.
            IAccountModule.LoginData(comboId, openId, token, heartBeat
                    ?: false, guest, isNewAccount, accountType, channelToken, data)
        }
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        logout(callback)
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        callback.onSuccess(JSONObject())
    }

    override fun getQrCodeRawData(): HashMap<String, Any> {
        // An empty map makes QRManager build its raw payload from the user data alone.
        return hashMapOf()
    }

    override fun antiAddictionIntervalTime(): Long {
        return -1L
    }


}
