/*
 * Adapts the account-module contract to the platform SDK proxy for this channel, turning proxy
 * callbacks into the module's own login, logout, bind, pay and init results. A login first gets
 * uid and token from the proxy. It then either reuses a stored combo verification (cloud login) or
 * verifies through startComboLogin, and both paths build the same ComboLoginResponseEntity. Guest
 * phone binding chains the proxy bind result into a combo-token refresh. Pay results are relayed
 * to the caller and also sent to tracking and reporting. realInit must run first: it hands the
 * proxy the current activity and config before the proxy's features are used.
 */
package com.landaren.combo.account

import android.app.Activity
import android.app.Application
import android.view.View

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IUAModule

import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton module. All state it reads lives in shared singletons such as SDKData, MDKConfig,
 * SDKConfig and ComboLoginManager, so every call sees the current account and activity held there.
 */
object MDKCNModule : BaseChannelAccountModule() {
    /**
     * Each proxy outcome reaches callback exactly once through onSuccess, onFailed or onCancel,
     * except the refuse branch. On refuse, onCancel is followed by a logout.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(object : LoginCallback {
            override fun onSuccess(
                uid: String,
                token: String?,
                isGuest: Boolean,
                isNew: Boolean,
                isCloudLogin: Boolean
            ) {
                // Cloud-login path. It does not call startComboLogin; it reuses
                // ComboLoginManager.loginVerifyEntity. With no session (e.g. after a role switch)
                // the login is verified afresh below.
                if (isCloudLogin && ComboLoginManager.loginVerifyEntity != null) {
                    // Channel fields come from this proxy result, while openId, comboToken,
                    // accountType and data come from the stored verify entity, so the response
                    // mixes fresh channel data with the earlier combo session.
                    val channelResponse =
                        IAccountModule.ChannelLoginResponseEntity(
                            token,
                            uid,
                            isGuest,
                            isNew
                        )
                    // JSONObject(it.data) needs the stored data to be JSON object text. The
                    // constructor throws JSONException otherwise, and nothing here catches it.
                    ComboLoginManager.loginVerifyEntity?.let {
                        val comboLoginRsp =
                            IAccountModule.ComboLoginResponseEntity(
                                channelResponse,
                                it.openId,
                                it.comboToken,
                                SDKInfo.deviceId(),
                                SDKInfo.getChannelId(),
                                SDKInfo.getEnvInfo().appId,
                                it.accountType,
                                JSONObject(it.data)
                            )
                        // With no UA module, success is reported at once and the progress view is
                        // hidden before returning. The UA branch below then never runs.
                        if (ComboInternal.uaInternal() == null) {
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                            callback.onSuccess(
                                "login success after cloud game login",
                                comboLoginRsp
                            )
                            ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                            return
                        }
                        // With a UA module, success is logged now, but the caller's onSuccess
                        // waits for the UA outcome. The UA module receives uid and token as a JSON
                        // string built from this map.
                        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                        val params = mutableMapOf("token" to token, "uid" to uid)
                        ComboInternal.uaInternal()?.showWithToken(
                            GsonUtils.toString(params),
                            object : IUAModule.IUACallback {
                                // Showing the UA screen only hides the progress view. The login
                                // result waits for onSkip, onAccept or onRefuse.
                                override fun onShown() {
                                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                                }

                                // Skip and accept both report the same successful response as the
                                // no-UA path.
                                override fun onSkip(reason: String) {
                                    callback.onSuccess(
                                        "login success after cloud game login",
                                        comboLoginRsp
                                    )
                                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                                }

                                override fun onAccept() {
                                    callback.onSuccess(
                                        "login success after cloud game login",
                                        comboLoginRsp
                                    )
                                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                                }

                                // Refusing the UA ends as a cancel for the caller, and then the
                                // session is logged out with no logout callback.
                                override fun onRefuse() {
                                    callback.onCancel()
                                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                                    logout(null)
                                }
                            }
                        )
                    }
                } else {
                    // Android's JSONObject.put drops a key whose value is null, so a null token
                    // leaves "token" out of the payload instead of sending a null.
                    val jsonObject = JSONObject()
                    jsonObject.put("uid", uid)
                    jsonObject.put("token", token)
                    jsonObject.put("guest", isGuest)
                    jsonObject.put("is_new_register", isNew)
                    startComboLogin(
                        jsonObject,
                        comboLoginCallback(
                            token,
                            uid,
                            isGuest,
                            isNew,
                            callback
                        )
                    )
                }
            }

            // A null message from the proxy is replaced with a fixed text, so the RuntimeException
            // always carries a message.
            override fun onFailed(code: Int, msg: String?) {
                callback.onFailed(
                    code,
                    RuntimeException(msg ?: "miHoYo sdk login failed")
                )
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    /**
     * Unlike login, this always goes through combo verification, whatever isCloudLogin says. It
     * never reuses a stored verify entity.
     */
    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(object : LoginCallback {
            override fun onSuccess(
                uid: String,
                token: String?,
                isGuest: Boolean,
                isNew: Boolean,
                isCloudLogin: Boolean
            ) {
                // Marks the login manager as cloud-game before verification starts, so the state
                // is set ahead of the combo login request.
                LoginManager.getInstance().loginWithCloudGame()
                val jsonObject = JSONObject()
                jsonObject.put("uid", uid)
                jsonObject.put("token", token)
                jsonObject.put("guest", isGuest)
                jsonObject.put("is_new_register", isNew)
                startComboLogin(
                    jsonObject,
                    comboLoginCallback(
                        token,
                        uid,
                        isGuest,
                        isNew,
                        callback
                    )
                )
            }

            override fun onFailed(code: Int, msg: String?) {
                callback.onFailed(
                    code,
                    RuntimeException(msg ?: "miHoYo sdk login failed")
                )
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    /**
     * Builds the combo-login listener shared by login and cloudGameLogin. Each call captures the
     * channel token, uid and flags so they can be joined with the server's verify entity.
     */
    private fun comboLoginCallback(
        token: String?,
        uid: String,
        isGuest: Boolean,
        isNew: Boolean,
        callback: IAccountModule.ILoginCallback
    ) = object : ComboLoginManager.IComboLoginCallback {
        // Fatigue reminders start here from the verify entity. onGameExit stops them, along with
        // anti-indulgence.
        override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
            FatigueRemindManager.init(verifyEntity.fatigueRemindEntity)
            MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
            // Runs before callback.onSuccess, so the stored user data already holds open_token
            // when the caller is notified.
            addOpenTokenToUserData(token)
            val channelResponse =
                IAccountModule.ChannelLoginResponseEntity(
                    token,
                    uid,
                    isGuest,
                    isNew
                )
            val comboLoginRsp = IAccountModule.ComboLoginResponseEntity(
                channelResponse,
                verifyEntity.openId,
                verifyEntity.comboToken,
                SDKInfo.deviceId(),
                SDKInfo.getChannelId(),
                SDKInfo.getEnvInfo().appId,
                verifyEntity.accountType,
                JSONObject(verifyEntity.data)
            )

            // The success log comes after the caller's callback. The cloud path logs before its
            // callback, and this path hides no progress view.
            callback.onSuccess(
                "miHoYo sdk login success.",
                comboLoginRsp
            )
            FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
        }

        override fun onCanceled() {
            callback.onCancel()
        }

        // The failure log comes after the caller hears of the failure. A cancel logs nothing.
        override fun onFailed(error: Int, message: String) {
            callback.onFailed(
                error,
                RuntimeException(message)
            )
            FrameworkTracker.log(
                FrameworkTracker.USER_CHANNEL_LOGIN_FAILED
            )
        }
    }

    /**
     * Merges open_token into the JSON text stored in user data and leaves other keys as they are.
     * With no user data it does nothing, and a parse error is printed while the stored text stays
     * unchanged.
     */
    fun addOpenTokenToUserData(token: String?) {
        if (SDKData.getInstance().userData != null) {
            try {
                // A null token removes any earlier open_token, because org.json's put deletes a
                // key when the value is null.
                val jsonObject = JSONObject(SDKData.getInstance().userData!!.data)
                jsonObject.put("open_token", token)
                SDKData.getInstance().userData!!.data = jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * callback may be null, as with the UA refuse path. The proxy logout still runs and only the
     * notification is skipped.
     */
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        MiHoYoSDKProxy.getInstance().logout(object : LogoutCallback {
            override fun onSuccess() {
                callback?.onSuccess("miHoYo sdk logout success.")
            }

            override fun onFailed(code: Int, msg: String?) {
                callback?.onFailed(
                    code,
                    RuntimeException(msg ?: "miHoYo sdk logout failed")
                )
            }
        })
    }

    /**
     * Forwards the three values to the proxy's auto-login only when StringUtils.isEmpty reports
     * false for them. Otherwise the call does nothing.
     */
    override fun setAccount(uid: String?, token: String?, account: String?) {
        if (!StringUtils.isEmpty(uid, token, account)) {
            MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(
                uid,
                token,
                account
            )
        }
    }

    override fun openUserCenter() {
        MiHoYoSDKProxy.getInstance().openUserCenter()
    }

    override fun closeUserCenter() {
    }

    override fun hasCustomerService(): Boolean {
        return false
    }

    override fun openCustomerService() {
    }

    override fun hasForum(): Boolean {
        return false
    }

    override fun openForum() {
    }

    override fun hasUserCenter(): Boolean {
        return true
    }

    /**
     * Requires QR to be enabled in init data. For channel id 1 it also requires that the user data
     * "guest" value is not true. Example: channel 1 with guest true gives false. Channel 1 with no
     * guest key gives true, since null != true.
     */
    override fun hasScanLogin(): Boolean {
        return SDKData.getInstance().initData.qrEnabled && (SDKInfo.getChannelId() != 1 || SDKData.getInstance().userData?.getDataByKey(
            "guest"
        ) != true)
    }

    override fun openScanCode(params: String) {
        QRManager.instance.open(params)
    }

    override fun isAccountBindMobile(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountBindMobile()
    }

    override fun isAccountRealName(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountRealName()
    }

    override fun getBindState(): String {
        return MiHoYoSDKProxy.getInstance().getUserState()
    }

    /**
     * Each bind or verify method below opens a proxy web page and passes its result string,
     * possibly null, straight to the caller.
     */
    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindMobileWeb(object : WebBindCallback {
            override fun onResult(result: String?) {
                callback.onResult(result)
            }
        })
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb(object : WebBindCallback {
            override fun onResult(result: String?) {
                callback.onResult(result)
            }
        })
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb(object : WebBindCallback {
            override fun onResult(result: String?) {
                callback.onResult(result)
            }
        })
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb(object : WebBindCallback {
            override fun onResult(result: String?) {
                callback.onResult(result)
            }
        })
    }

    /**
     * Role switch goes through the proxy's LogoutCallback type, so success and failure arrive with
     * the same shapes as logout.
     */
    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        MiHoYoSDKProxy.getInstance().switchRole(object : LogoutCallback {
            override fun onSuccess() {
                callback.onSuccess("miHoYo sdk switch role success.")
            }

            override fun onFailed(code: Int, msg: String?) {
                callback.onFailed(
                    code,
                    RuntimeException(msg ?: "miHoYo sdk switch role failed")
                )
            }
        })
    }

    override fun createRole() {
    }

    override fun levelUp() {
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return null
    }

    /**
     * Handles the combo-token refresh after a guest binds a phone. It reports through the callback
     * held by the GuestBindPhoneCallback that created it.
     */
    private class GuestBindPhoneVerifyCallback(
        private val outer: GuestBindPhoneCallback
    ) : ComboLoginManager.IComboLoginVerifyCallback {

        override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
            outer.callback.onSuccess("miHoYo sdk guest bind phone success.")
        }

        /**
         * A failed refresh is first reported with the server's code. Then a non-cancelable dialog
         * asks the user to log in again.
         */
        override fun onFailed(code: Int, message: String) {
            outer.callback.onFailed(
                code,
                RuntimeException(message)
            )
            val dialog = EnsureTipsDialog(
                activity(),
                PlatformTools.getString("combo_re_login"),
                PlatformTools.getString("combo_platform_ensure")
            )
            // Confirming dismisses the dialog, reports -999 with an empty message, sends a
            // "logout" notification and marks the combo session logged out, in that order.
            dialog.setEnsureListener(View.OnClickListener {
                dialog.dismiss()
                outer.callback.onFailed(-999, RuntimeException(""))
                InvokeNotify.notify("logout", "支付时绑定刷新combo token失败")
                ComboLoginManager.logoutSuccess()
            })
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    /**
     * Starts the proxy's guest bind. The wrapper below continues into the token refresh when
     * binding succeeds.
     */
    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        MiHoYoSDKProxy.getInstance().bind(GuestBindPhoneCallback(callback))
    }

    /**
     * On a successful bind, the new uid and token are sent to refreshComboToken, so the combo
     * token follows the bound account. On a failed bind, the caller gets -999 and the session is
     * marked logged out without asking the user.
     */
    class GuestBindPhoneCallback(
        val callback: IAccountModule.IGuestBindCallback
    ) : BindCallback {
        // 游客绑定成功
        override fun onSuccess(guestId: String?, uid: String?, token: String?) {
            val jsonObject = JSONObject()
            jsonObject.put("uid", uid)
            jsonObject.put("token", token)

            ComboLoginManager.refreshComboToken(
                jsonObject,
                GuestBindPhoneVerifyCallback(this)
            )
        }

        override fun onFailed(message: String?) {
            callback.onFailed(-999, RuntimeException(message))
            ComboLoginManager.logoutSuccess()
        }
    }

    /**
     * amount must not be null because of the !! below, and the proxy takes its arguments in a
     * different order from this method's parameters. Only a subset of the parameters reaches the
     * proxy: currency is not passed, and the reported currency is fixed to CNY.
     */
    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        callback: IAccountModule.IPayCallback
    ) {
        MiHoYoSDKProxy.getInstance()
            .pay(
                amount!!,
                productName,
                gameProductId,
                productDesc,
                orderId,
                encodeOrder,
                foreignSerial,
                expend,
                object : PayCallback {
                    override fun onSuccess(payType: Int, orderInfo: String?, exInfo: Map<String, Any>) {
                        // The attribution report is sent only when an attribution module exists.
                        // Missing openId or orderInfo become empty strings.
                        ComboInternal.attributionInternal()?.let {
                            it.reportPay(
                                mapOf<String, String>(
                                    "aid" to (SDKData.getInstance().userData?.openId ?: ""),
                                    "uid" to SDKData.getInstance().gameData.roleId,
                                    "transactionId" to (orderInfo ?: ""),
                                    "currencyAmount" to amount.toString(),
                                    "currencyType" to "CNY",
                                    "paymentType" to when (payType) {
                                        // Pay type codes 1, 2 and 3 map to named methods, and any
                                        // other code maps to "unknown". For example, payType 2
                                        // reports "Wechat".
                                        1 -> "Alipay"
                                        2 -> "Wechat"
                                        3 -> "Huabei"
                                        else -> "unknown"
                                    }

                                )
                            )
                        }
                        // The caller is notified before tracking and reporting. The success report
                        // uses orderInfo, while the other outcomes report the proxy's lastOrderId.
                        callback.onSuccess(
                            "miHoYo sdk pay success.",
                            orderInfo,
                            exInfo
                        )
                        // The success trace uses code 9. Failure and cancel both use 10 below, so
                        // they trace the same way and differ only in the report that follows.
                        MDKTracker.tracePay(
                            payType,
                            9,
                            hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId)
                        )
                        MDKKibanaReport.payModuleKibanaReport(
                            MDKKibanaReport.PAY_FINAL_CALLBACK,
                            mapOf(
                                "msg" to "miHoYo sdk pay success",
                                "order" to orderInfo
                            ),
                            0
                        )
                    }

                    // Every failure reaches the caller as -999, whatever payType or reason the
                    // proxy gave. The report carries code -107.
                    override fun onFailed(payType: Int, desc: String?) {
                        callback.onFailure(
                            -999,
                            RuntimeException(desc)
                        )
                        MDKTracker.tracePay(
                            payType,
                            10,
                            hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId)
                        )

                        MDKKibanaReport.payModuleKibanaReport(
                            MDKKibanaReport.PAY_FINAL_CALLBACK,
                            mapOf(
                                "msg" to "miHoYo sdk pay failed",
                                "order" to MiHoYoSDKProxy.getInstance().lastOrderId,
                                "payType" to payType,
                                "desc" to desc
                            ),
                            -107
                        )
                    }

                    // Cancel and onUnknown both send report code -108, and onUnknown sends no
                    // tracker event.
                    override fun onCancel(payType: Int, desc: String?) {
                        callback.onCancel(desc)
                        MDKTracker.tracePay(
                            payType,
                            10,
                            hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId)
                        )
                        MDKKibanaReport.payModuleKibanaReport(
                            MDKKibanaReport.PAY_FINAL_CALLBACK,
                            mapOf(
                                "msg" to "miHoYo sdk pay cancel",
                                "order" to MiHoYoSDKProxy.getInstance().lastOrderId,
                                "payType" to payType,
                                "desc" to desc
                            ),
                            -108
                        )
                    }

                    override fun onUnknown(desc: String?) {
                        callback.onUnknown(desc)
                        MDKKibanaReport.payModuleKibanaReport(
                            MDKKibanaReport.PAY_FINAL_CALLBACK,
                            mapOf(
                                "msg" to "miHoYo sdk pay onUnknown",
                                "order" to MiHoYoSDKProxy.getInstance().lastOrderId,
                                "desc" to desc
                            ),
                            -108
                        )
                    }
                })
    }

    /**
     * Exit needs no channel dialog and succeeds at once, which matches EXIT_TYPE_NOT_DIALOG below.
     */
    override fun exitGame(callback: IAccountModule.IExitCallback) {
        callback.onSuccess("exit success.")
    }

    override fun exitType(): IChannelModule.ExitType {
        return IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
    }

    override fun getServerId(): String {
        return ""
    }

    override fun getRoleId(): String {
        return ""
    }

    override fun getRoleLevel(): String {
        return ""
    }

    /**
     * Checks the configured account id first, then the current account's uid, then falls back to
     * an empty string. Example: with accountId null and the current uid "123", the result is
     * "123".
     */
    override fun getAccountId(): String {
        return MDKConfig.getInstance().accountId ?: MDKConfig.getInstance()
            .getCurrentAccount()?.uid ?: ""
    }

    /**
     * Follows the same fallback order as getAccountId. The current account's type is converted to
     * a string.
     */
    override fun getAccountType(): String {
        return MDKConfig.getInstance().accountType ?: MDKConfig.getInstance()
            .getCurrentAccount()?.type?.toString()
        ?: ""
    }

    override fun getAccountName(): String {
        return MiHoYoSDKProxy.getInstance().getAccountName()
    }

    override fun getAsteriskAccountName(): String {
        return MiHoYoSDKProxy.getInstance().getDesenAccountName()
    }

    override fun onGameInit() {
    }

    override fun onGameEnter(
        userId: String,
        region: String
    ) {
        // The proxy takes region first and userId second, the reverse of this method's parameters.
        MiHoYoSDKProxy.getInstance().onEnterGame(region, userId)
    }

    /**
     * Stops the reminder services started after login, including the fatigue manager set up in
     * comboLoginCallback.
     */
    override fun onGameExit() {
        AntiIndulgenceManager.getInstance().stop()
        FatigueRemindManager.stop()
    }

    override fun init(context: Application) {

    }

    /**
     * The env value is not passed on. The proxy's setEnv takes no argument.
     */
    override fun setEnvironment(env: Int) {
        MiHoYoSDKProxy.getInstance().setEnv()
    }

    override fun setLanguage(lang: String) {
    }

    /**
     * The activity is set on the proxy before init, and realInit must run before the other proxy
     * calls in this module.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        MiHoYoSDKProxy.getInstance().setActivity(activity())

        // GameConfig is filled from channel params, runtime config keys and SDKInfo. comboId is
        // the env appId as a string.
        val channelParams = SDKData.getInstance().channelParams
        val gameConfig = GameConfig()
        gameConfig.gameKey = channelParams.gameBiz
        gameConfig.appKey = channelParams.cpAppKey
        val taptapClientId = ConfigCenter.runtimeConfig()
            .load("taptap_client_id")
        gameConfig.taptapClientId = taptapClientId
        gameConfig.bbsAuthKey = ConfigCenter.runtimeConfig().bbsAuthKey()
        gameConfig.gameResourceName = SDKInfo.game()
        gameConfig.comboId = SDKInfo.getEnvInfo().appId.toString()
        gameConfig.deviceId = SDKInfo.deviceId()

        MiHoYoSDKProxy.getInstance()
            .init(
                activity(),
                gameConfig,
                object : InitCallback {
                    // initFinish is called before the caller hears of success. The BBS_SUPPORT
                    // event is logged only when auth login is enabled in the proxy's init config.
                    override fun onSuccess() {
                        MiHoYoSDKProxy.getInstance().initFinish()
                        callback.onSuccess("miHoYo sdk init success.")
                        val mdkConfig = MDKConfig.getInstance()
                        if (mdkConfig.initConfig.isAuthLoginEnable) {
                            FrameworkTracker.log(FrameworkTracker.BBS_SUPPORT)
                        }
                    }

                    override fun onFailed(msg: String) {
                        callback.onFailed(-999, RuntimeException(msg))
                    }
                })
        // The notify callback is registered right after init is requested, without waiting for the
        // init result.
        registerNotifyCallback(RealInitNotifyCallback())
    }

    /**
     * Wraps the module callback in a MiHoYoSDKNotifyCallback and adds it to the login manager's
     * notify list. invalidLoginState walks that same list.
     */
    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        LoginManager.getInstance()
            .registerMiHoYoNotifyCallback(miHoYoSDKNotifyCallback(callback))
    }

    private fun miHoYoSDKNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) =
        MiHoYoSDKNotifyCallback(callback)

    /**
     * Clears the current account first, so each listener's onAccountSwitch runs with no current
     * account set.
     */
    override fun invalidLoginState() {
        MDKConfig.getInstance().clearCurrentAccount()
        LoginManager.getInstance().getNotifyCallbacks().forEach {
            it.onAccountSwitch()
        }
    }

    /**
     * Reads the activity from SDKConfig on every call, so callers always get the one currently
     * stored there.
     */
    fun activity(): Activity {
        return SDKConfig.getInstance().activity
    }

    /**
     * Anti-addiction is not checked in this module. The callback always succeeds with an empty
     * JSON object.
     */
    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        callback.onSuccess(JSONObject())
    }
}
