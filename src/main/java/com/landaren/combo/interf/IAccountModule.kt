package com.landaren.combo.interf

import org.json.JSONObject

/**
 * The account module's types: the answers a channel gives the account module, and who is logged in.
 */
interface IAccountModule {
    interface IAccountModuleInitCallback {
        fun onSuccess(msg: String)

        fun onFailed(errNo: Int, e: Exception)
    }

    interface ILoginCallback {
        fun onSuccess(reason: String, data: ComboLoginResponseEntity)

        fun onFailed(errno: Int, reason: Exception)

        fun onCancel()
    }

    interface ILogoutCallback {
        fun onSuccess(reason: String)

        fun onFailed(errno: Int, reason: Exception)

        fun onCancel()
    }

    interface ISwitchRoleCallback {
        fun onSuccess(message: String)

        fun onFailed(code: Int, e: Exception)
    }

    interface IPayCallback {
        fun onSuccess(reason: String, orderId: String?, extras: Map<String, Any>)

        fun onFailure(errno: Int, reason: Exception)

        fun onCancel(reason: String?)

        fun onUnknown(reason: String?)
    }

    /**
     * The answer of a bind or verify web page: the account's bind state as JSON.
     */
    interface IResultCallback {
        fun onResult(result: String?)
    }

    interface IGuestBindCallback {
        fun onSuccess(msg: String)

        fun onFailed(code: Int, e: Exception)

        fun onCancel()
    }

    interface IExitCallback {
        fun onSuccess(msg: String)
    }

    /**
     * What the platform tells of its own accord: the account was switched or logged out in one of
     * its pages, or a page asks to bind the account.
     */
    interface IMiHoYoSDKNotifyCallback {
        fun onAccountSwitch()

        fun onOpenBind()
    }

    /**
     * Who is logged in: the combo and channel sessions.
     */
    class LoginData(
        val comboId: String?,
        val openId: String?,
        val token: String?,
        val heartBeat: Boolean,
        val guest: Boolean?,
        val isNewAccount: Boolean?,
        val accountType: Int?,
        val channelToken: String?,
        val data: String?,
    )

    /**
     * The channel's own login: its token and uid, and whether the account is a guest or new.
     */
    class ChannelLoginResponseEntity(
        val token: String?,
        val uid: String,
        val isGuest: Boolean,
        val isNew: Boolean,
    )

    /**
     * A finished login: the channel's answer with the combo session made from it.
     */
    class ComboLoginResponseEntity(
        val channel: ChannelLoginResponseEntity,
        val openId: String?,
        val comboToken: String?,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: Int?,
        val data: JSONObject,
    ) {
        /**
         * What the game gets on login.
         */
        fun toResponseMap(): Map<String, Any?> = mapOf(
            "open_id" to openId,
            "combo_token" to comboToken,
            "account_type" to accountType,
            "data" to data.toString(),
            "device_id" to deviceId,
            "channel_id" to channelId,
            "app_id" to appId,
            "uid" to channel.uid,
            "token" to channel.token,
            "guest" to channel.isGuest,
            "is_new_register" to channel.isNew,
        )
    }
}
