package com.torvinor.module.platform

import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.torvinor.module.platform.module.fatigue.FatigueRemindEntity

/**
 * The combo server as the account module uses it: every request names the app, the channel and
 * the device, and is signed with the app key.
 */
object PlatformApiServer {
    /**
     * The combo login (and token refresh) answer: the combo session made from the channel's login.
     */
    class LoginVerifyEntity(
        @SerializedName("combo_id")
        val comboId: String? = null,
        @SerializedName("open_id")
        val openId: String? = null,
        @SerializedName("combo_token")
        val comboToken: String? = null,
        @SerializedName("heartbeat")
        val heartBeat: Boolean? = null,
        @SerializedName("account_type")
        val accountType: Int? = null,
        /** The account's data, JSON text. */
        @SerializedName("data")
        val data: String? = null,
        @SerializedName("fatigue_remind")
        val fatigueRemindEntity: FatigueRemindEntity? = null,
    )

    fun <T> post(urlId: String, params: Map<String, Any?>, callback: ComboResponseCallback<T>) {
        val body = HashMap<String, Any?>(params)
        body["app_id"] = SDKInfo.getEnvInfo().appId
        body["channel_id"] = SDKInfo.getChannelId()
        body["device"] = SDKInfo.deviceId()
        body["ts"] = System.currentTimeMillis() / 1000
        body["sign"] = Tools.signNew(body, SDKInfo.getEnvInfo().appKey)
        ComboNetClient.default().requestWithUrlId(urlId).withRequestConfig { it.post(body) }.enqueue(callback)
    }
}
