package com.landaren.combo.account

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IUAModule
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import org.json.JSONObject

/**
 * The combo session: the combo login made from the channel's login (with the user agreement the
 * combo shows after it), its token refresh and its end, and what needs the session: orders, price
 * tiers and product lists; and the role the game plays.
 */
object ComboLoginManager {
    interface IComboLoginCallback {
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)

        fun onCanceled()

        fun onFailed(error: Int, message: String)
    }

    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(code: Int, message: String)
    }

    interface ICreateOrderIdCallback {
        fun onSuccess(realOrderId: String?, realAmount: Int?, foreignSerial: String?, encodeOrder: String?)

        fun onFailure(errno: Int, message: String)
    }

    /**
     * A price tier or product list answer: the server's list as JSON text.
     */
    interface IListCallback {
        fun onSuccess(result: String)

        fun onFailed(code: Int, message: String)
    }

    /**
     * Told when the session ends without the game asking (the account was switched in a platform
     * page, the anti-addiction check failed).
     */
    interface IComboLogoutCallback {
        fun onLogout(reason: String)
    }

    private class OrderEntity(
        @SerializedName("order_id") val orderId: String? = null,
        @SerializedName("amount") val amount: Int? = null,
        @SerializedName("foreign_serial") val foreignSerial: String? = null,
        @SerializedName("encode_order") val encodeOrder: String? = null,
    )

    /**
     * The current session's login answer; null while no one is logged in.
     */
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null
        private set

    var accountModuleImpl: BaseChannelAccountModule? = null
        private set

    private var comboLogoutCallback: IComboLogoutCallback? = null

    var isGameInit = false
        private set

    private var configRegistered = false

    fun setAccountModuleImpl(impl: BaseChannelAccountModule) {
        accountModuleImpl = impl
    }

    fun setComboLogoutCallback(callback: IComboLogoutCallback) {
        comboLogoutCallback = callback
    }

    fun gameInitSuccess() {
        isGameInit = true
    }

    /**
     * The combo init's switches come with the remote config of the environment being set.
     */
    fun loadConfigWhenSetEnvironment() {
        if (configRegistered) return
        configRegistered = true
        ConfigCenter.prodConfig().registerConfigReadyCallback { config ->
            SDKData.getInstance().initData.enableUserCenter = config["enable_user_center"] == true
            SDKData.getInstance().initData.qrEnabled = config["qr_enabled"] == true
        }
    }

    /**
     * The combo login of a channel login ([params]: the channel's uid, token, guest and
     * is_new_register); then the user agreement, whose refusal cancels the login and logs out.
     */
    fun login(params: JSONObject, callback: IComboLoginCallback) {
        PlatformApiServer.post("comboLogin", mapOf("data" to params.toString()),
            object : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onSuccess(response: PlatformApiServer.LoginVerifyEntity?) {
                    if (response == null) {
                        callback.onFailed(-1, "combo login answered nothing")
                        return
                    }
                    startSession(response, params)
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                    val ua = ComboInternal.uaInternal()
                    if (ua == null) {
                        callback.onSuccess(response)
                        return
                    }
                    val token = JSONObject().put("token", params.opt("token")).put("uid", params.opt("uid"))
                    ua.showWithToken(token.toString(), object : IUAModule.IUACallback {
                        override fun onSkip(reason: String) {
                            callback.onSuccess(response)
                        }

                        override fun onAccept() {
                            callback.onSuccess(response)
                        }

                        override fun onRefuse() {
                            logoutSuccess()
                            callback.onCanceled()
                            accountModuleImpl?.logout(null)
                        }
                    })
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    callback.onFailed(errCode, t.message ?: "combo login failed")
                }
            })
    }

    /**
     * A new combo token for the session after the channel's account changed (a guest bound a
     * phone): [params] holds the channel's new uid and token.
     */
    fun refreshComboToken(params: JSONObject, callback: IComboLoginVerifyCallback) {
        val user = SDKData.getInstance().userData
        PlatformApiServer.post("comboRefreshToken",
            mapOf("open_id" to user?.openId, "combo_token" to user?.token, "data" to params.toString()),
            object : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onSuccess(response: PlatformApiServer.LoginVerifyEntity?) {
                    if (response == null) {
                        callback.onFailed(-1, "combo token refresh answered nothing")
                        return
                    }
                    startSession(response, params)
                    callback.onSuccess(response)
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    callback.onFailed(errCode, t.message ?: "combo token refresh failed")
                }
            })
    }

    private fun startSession(entity: PlatformApiServer.LoginVerifyEntity, params: JSONObject) {
        loginVerifyEntity = entity
        val previous = SDKData.getInstance().userData
        SDKData.getInstance().userData = SDKData.UserData(
            entity.comboId, entity.openId, entity.comboToken, entity.heartBeat,
            if (params.has("guest")) params.optBoolean("guest") else previous?.guest,
            if (params.has("is_new_register")) params.optBoolean("is_new_register") else previous?.isNewAccount,
            entity.accountType, params.optString("token"), params.optString("uid"), entity.data
        )
    }

    /**
     * The session ended: the server forgets its combo token, and the session's timers stop.
     */
    fun logoutSuccess() {
        val user = SDKData.getInstance().userData
        if (user != null) {
            PlatformApiServer.post("comboLogout", mapOf("open_id" to user.openId, "combo_token" to user.token),
                object : ComboResponseCallback<Any>() {
                    override fun onSuccess(response: Any?) {}

                    override fun onFailure(errCode: Int, t: Throwable) {
                        ComboLog.w("combo logout failed: $errCode", t)
                    }
                })
        }
        loginVerifyEntity = null
        SDKData.getInstance().userData = null
        AntiIndulgenceManager.getInstance().stop()
        FatigueRemindManager.stop()
    }

    /**
     * Ends the session without the game asking, and tells the game.
     */
    fun forceLogout(reason: String) {
        logoutSuccess()
        comboLogoutCallback?.onLogout(reason)
    }

    /**
     * The role the game reports (role_id, server_id, role_level in [params]); a key not given
     * keeps its value.
     */
    fun resolveUserData(params: String?) {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            return
        }
        SDKData.getInstance().gameData.apply {
            if (json.has("role_id")) roleId = json.optString("role_id")
            if (json.has("server_id")) serverId = json.optString("server_id")
            if (json.has("role_level")) roleLevel = json.optString("role_level")
        }
    }

    /**
     * The game entered with a role: the channel learns the role and its server.
     */
    fun enterGameSuccess(json: String?) {
        resolveUserData(json)
        val game = SDKData.getInstance().gameData
        accountModuleImpl?.onGameEnter(game.roleId, game.serverId)
    }

    fun createOrderId(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        extParams: Map<String, Any>?,
        callback: ICreateOrderIdCallback
    ) {
        val user = SDKData.getInstance().userData
        val params = hashMapOf<String, Any?>(
            "open_id" to user?.openId,
            "combo_token" to user?.token,
            "amount" to amount,
            "product_id" to gameProductId,
            "currency" to currency,
            "product_name" to productName,
            "product_desc" to productDesc,
            "order_id" to orderId,
            "notify_url" to notifyUrl,
            "price_tier" to priceTier,
            "expend" to expend,
            "role_id" to SDKData.getInstance().gameData.roleId,
            "server_id" to SDKData.getInstance().gameData.serverId
        )
        extParams?.let { params.putAll(it) }
        PlatformApiServer.post("createOrder", params, object : ComboResponseCallback<OrderEntity>() {
            override fun onSuccess(response: OrderEntity?) {
                callback.onSuccess(response?.orderId, response?.amount, response?.foreignSerial, response?.encodeOrder)
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                callback.onFailure(errCode, t.message ?: "create order failed")
            }
        })
    }

    /**
     * The price tiers; [params] is the game's JSON (its currency, if any).
     */
    fun fetchPriceTier(params: String?, callback: IListCallback) {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        list("priceTier", mapOf("currency" to json.optString("currency")), callback)
    }

    /**
     * The game's products with their prices in [currency]; [data] is passed on as the game gave it.
     */
    fun fetchProductList(currency: String?, data: String?, callback: IListCallback) {
        list("productList", mapOf("currency" to currency, "data" to data), callback)
    }

    internal fun list(urlId: String, params: Map<String, Any?>, callback: IListCallback) {
        PlatformApiServer.post(urlId, params, object : ComboResponseCallback<JsonElement>() {
            override fun onSuccess(response: JsonElement?) {
                callback.onSuccess(response?.toString() ?: "[]")
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                callback.onFailed(errCode, t.message ?: "$urlId failed")
            }
        })
    }
}
