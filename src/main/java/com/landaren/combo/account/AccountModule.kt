/*
 * Routes the game's account calls, which arrive by function name with JSON text and an answer
 * index, to channelImpl and ComboLoginManager, and turns their callbacks back into numbered
 * success or error answers. Dispatcher.invoke parses the params once and picks a *ForInvoke
 * method, which wraps an IInvokeCallback in the matching IAccountModule callback. invokeReturn
 * answers synchronous queries as strings. Until ComboLoginManager.isGameInit is true, the
 * interceptor registered in init answers -999 to calls that expect an answer, so init must be
 * invoked first. A successful logout or role switch ends the combo session, and entering the game
 * starts the anti-indulgence and fatigue timers, which the lifecycle observer pauses and resumes
 * with the app.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.account.price.PriceTierManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/**
 * Interface members not overridden below go straight to channelImpl by delegation. The overrides
 * add combo bookkeeping or confirm dialogs, or read SDKData instead.
 */
object AccountModule : IChannelModule by channelImpl, ICNChannelModule by channelImpl,
    IGameLifecycle by channelImpl {

    /**
     * Runs once, on the object's first access, so the channel hookup and the lifecycle observer
     * exist before init(context) or any dispatched call runs.
     */
    init {
        // channelImpl is handed to ComboLoginManager here, on first access, ahead of
        // init(context).
        ComboLoginManager.setAccountModuleImpl(channelImpl)
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback {
            // Going to the background stops the anti-indulgence timer and pauses fatigue
            // reminders. onForeground undoes both with restart and resume.
            override fun onBackground() {
                AntiIndulgenceManager.getInstance().stop()
                FatigueRemindManager.pause()
            }

            override fun onForeground() {
                AntiIndulgenceManager.getInstance().restart()
                FatigueRemindManager.resume(ComboApplication.getContext())
            }
        })
    }

    /**
     * Order matters: anti-indulgence is set up, and the -999 interceptor and the logout callback
     * are registered, before channelImpl.init starts the channel's own initialisation.
     */
    override fun init(context: Application) {
        AntiIndulgenceManager.getInstance().init()
        ComboInternal.registerInvokeInterceptor(initInterceptor(context))
        ComboLoginManager.setComboLogoutCallback(initLogoutCallback())

        channelImpl.init(context)
    }

    /**
     * Answers the game's init call. Only a NORMAL result from the abnormal check goes on to
     * realInit.
     */
    fun realInitForInvoke(callback: IInvokeCallback) {
        val result = AbnormalCheck.getCheckResult()
        // For any other code, realInit is skipped entirely, so ComboLoginManager.gameInitSuccess
        // is not called on this path.
        if (result.code !== AbnormalCheck.AbnormalCode.NORMAL) {
            // 如果不是 NORMAL 的情况，初始化会直接失败，所以直接初始化失败
            callback.callback(-115, result.msg)
            return
        }

        realInit(realInitForInvokeCallback(callback))
    }

    /**
     * Every login failure reaches the game as -101 with the exception's text, or "login failed"
     * when it has none. The channel's errno is not passed on. Cancel is -102, and success passes
     * data.toResponseMap() on.
     */
    fun loginForInvoke(callback: IInvokeCallback) {
        login(object : IAccountModule.ILoginCallback {
            override fun onSuccess(reason: String, data: IAccountModule.ComboLoginResponseEntity) {
                callback.callbackSuccess(reason, data.toResponseMap())
            }

            override fun onFailed(errno: Int, reason: Exception) {
                callback.callback(
                    -101,
                    reason.message ?: "login failed"
                )
            }

            override fun onCancel() {
                callback.callback(-102, "login cancel")
            }
        })
    }

    /**
     * Goes through logout, so the game may first see a confirm dialog. Failure is -104 with the
     * exception text or an empty message, and cancel is -105.
     */
    fun logoutForInvoke(callback: IInvokeCallback) {
        logout(object : IAccountModule.ILogoutCallback {
            override fun onSuccess(reason: String) {
                callback.callbackSuccess(reason)
            }

            override fun onFailed(errno: Int, reason: Exception) {
                callback.callback(-104, reason.message ?: "")
            }

            override fun onCancel() {
                callback.callback(-105, "miHoYo sdk logout cancel")
            }
        })
    }

    /**
     * Skips the confirm dialog. The callback built by logoutWithoutConfirmCallback ends the combo
     * session itself.
     */
    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        logoutWithoutConfirm(logoutWithoutConfirmCallback(callback))
    }

    /**
     * The game is answered before enterGameSuccess runs, so the success answer is already sent
     * when the bookkeeping starts.
     */
    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
    }

    override fun onGameEnter(userId: String, region: String) {
        channelImpl.onGameEnter(userId, region)
    }

    /**
     * Handled exactly like enter_game: an immediate success answer followed by the same
     * enterGameSuccess bookkeeping.
     */
    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
    }

    /**
     * Every switch failure is -104 with a fixed message, and the code and exception are dropped.
     * On success, switchRoleCallback has already ended the combo session.
     */
    fun switchRoleForInvoke(callback: IInvokeCallback) {
        switchRole(object : IAccountModule.ISwitchRoleCallback {
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-104, "mdk switch role failed")
            }
        })
    }

    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        guestBindPhone(guestBindPhoneCallback(callback))
    }

    /**
     * The role data is resolved by ComboLoginManager before channelImpl is told about the new
     * role.
     */
    fun createRoleForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        channelImpl.createRole()
    }

    /**
     * Same order as create_role, plus the raw params go to noticeInternal's levelUp. When
     * noticeInternal is null, that step is skipped.
     */
    fun levelUpForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)

        ComboInternal.noticeInternal()?.levelUp(params)
        channelImpl.levelUp()
    }

    fun setServerIdForInvoke(params: String?) {
        // Null and empty params both return here, which is why params!! below cannot throw.
        // Nothing is stored or notified in that case.
        if (TextUtils.isEmpty(params)) return

        // The new id is stored in gameData before noticeInternal's setServerID is called.
        SDKData.getInstance().gameData.apply {
            serverId = params!!
            ComboInternal.noticeInternal()?.setServerID(params)
        }
    }

    /**
     * Takes one of two paths. When a pay platform is present and in use and the channel id is 1,
     * it handles the whole payment. Otherwise an order is created through ComboLoginManager and
     * the returned order is paid through the channel. From Dispatcher, missing fields arrive as
     * empty strings and amount as 0.
     */
    fun payForInvoke(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        callback: IInvokeCallback
    ) {
        // Traced before either path is chosen, so both paths share this trace.
        MDKTracker.tracePay(0, 4)
        val internal = ComboInternal.payPlatformInternal()
        // Example: channel id 1 with didUsePayPlatform() true goes to startPay and returns.
        // Channel id 2, or a null payPlatformInternal, falls through to order creation.
        if (internal != null && internal.didUsePayPlatform() && SDKInfo.getChannelId() == 1) {
            internal.startPay(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                orderId,
                notifyUrl,
                priceTier,
                callback
            )
            return
        }

        // The argument order here differs from payForInvoke's and from pay's below: priceTier and
        // expend trail orderId and notifyUrl. Positions must match each callee's signature when
        // either call is changed.
        ComboLoginManager.createOrderId(
            amount,
            gameProductId,
            currency,
            productName,
            productDesc,
            orderId,
            notifyUrl,
            priceTier,
            expend,
            extensionCreateOrderParams(),
            object : ComboLoginManager.ICreateOrderIdCallback {

                override fun onSuccess(
                    realOrderId: String?,
                    realAmount: Int?,
                    foreignSerial: String?,
                    encodeOrder: String?
                ) {
                    // Pays with realAmount and realOrderId from order creation, plus foreignSerial
                    // and encodeOrder. notifyUrl and priceTier are not passed to this step.
                    pay(
                        realAmount,
                        gameProductId,
                        productName,
                        productDesc,
                        expend,
                        realOrderId,
                        currency,
                        foreignSerial,
                        encodeOrder
                    ,
                        object : IAccountModule.IPayCallback {
                            override fun onSuccess(
                                reason: String,
                                orderId: String?,
                                extras: Map<String, Any>
                            ) {
                                // 向归因模块上报支付
                                if (SDKInfo.getChannelId() != 1) {
                                    // Reported only for channels other than 1, and only when
                                    // attributionInternal exists. A missing openId or realOrderId
                                    // becomes an empty string, and currency type and payment type
                                    // are fixed values.
                                    ComboInternal.attributionInternal()?.reportPay(
                                        mapOf(
                                            "aid" to
                                                    (SDKData.getInstance().userData?.openId
                                                        ?: ""),
                                            "uid" to SDKData.getInstance().gameData.roleId,
                                            "transactionId" to (realOrderId ?: ""),
                                            "currencyAmount" to amount.toString(),
                                            "currencyType" to "CNY",
                                            "paymentType" to "unknown"
                                        )
                                    )
                                }
                                // Example: reason "ok", orderId "A1" and extras {k=v} answer "ok
                                // orderId: A1" with the pair k to v spread as varargs. A null
                                // orderId prints as "null".
                                callback.callbackSuccess("$reason orderId: $orderId",
                                    *extras.map { Pair(it.key, it.value) }.toTypedArray())
                            }

                            // -107 carries the exception message, which prints as "null" when the
                            // exception has none.
                            override fun onFailure(errno: Int, reason: Exception) {
                                callback.callback(
                                    -107,
                                    "mdk pay failed cause: ${reason.message}."
                                )
                            }

                            override fun onCancel(reason: String?) {
                                callback.callback(
                                    -108,
                                    "mdk pay cancel: $reason"
                                )
                            }

                            override fun onUnknown(reason: String?) {
                                callback.callback(
                                    -108,
                                    "mdk pay cancel: $reason"
                                )
                            }
                        })
                }

                // An order-creation failure passes its own errno through unchanged, unlike the
                // fixed codes used by the pay callbacks.
                override fun onFailure(errno: Int, message: String) {
                    callback.callback(errno, "mdk pay onFailure: $message")
                }
            })
    }

    /**
     * For EXIT_TYPE_NO_IMPLEMENT and EXIT_TYPE_NOT_DIALOG, a combo confirm is shown first and
     * exitGame runs only on its right button. Any other exit type calls exitGame at once.
     */
    fun exitForInvoke(callback: IInvokeCallback) {
        when (channelImpl.exitType()) {
            IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT, IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG -> {
                val message = PlatformTools.getString("combo_platform_ensure_exit")
                val cancelText = PlatformTools.getString("combo_platform_cancel")
                val ensureText = PlatformTools.getString("combo_platform_ensure")
                // Cancel or back answers -102 "exit cancel". The success answer comes from
                // exitCallback, which has no failure path.
                val exitCallback = exitActionCallback(callback)

                CommonUIManager.showDefaultConfirm(
                    message,
                    cancelText,
                    ensureText,
                    exitCallback
                )
            }
            else -> exitGame(exitCallback(callback))
        }
    }

    /**
     * Passes the raw params text to fetchPriceTier, not parsed fields. The success answer is named
     * get_price_tier.
     */
    @Deprecated(message = "use GET_PRODUCT_LIST")
    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchPriceTier(
            params,
            priceTierCallback(callback)
        )
    }

    /**
     * [currency] 要获取的货币类型
     * [data] 传给 SDK 的参数或游戏方自己增加的扩展参数
     */
    fun getProductListForInvoke(
        currency: String?,
        data: String?,
        callback: IInvokeCallback
    ) {
        // Both fetchers answer with the same "get_product_list success" message, so the game sees
        // no difference between the two interfaces.
        if (PriceTierManager.useV2Interface()) {
            PriceTierManager.fetchProductList(currency, data, productListV2Callback(callback))
        } else {
            ComboLoginManager.fetchProductList(currency, data, productListCallback(callback))
        }
    }

    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    override fun openForum() {
        channelImpl.openForum()
    }

    /**
     * Unlike the other has* checks, this reads initData in SDKData rather than asking channelImpl.
     */
    override fun hasUserCenter(): Boolean {
        return SDKData.getInstance().initData.enableUserCenter
    }

    override fun getAccountName(): String {
        return channelImpl.accountName
    }

    override fun getAsteriskAccountName(): String {
        return channelImpl.asteriskAccountName
    }

    override fun openUserCenter() {
        channelImpl.openUserCenter()
    }

    override fun closeUserCenter() {
        channelImpl.closeUserCenter()
    }

    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {
        return channelImpl.hasScanLogin()
    }

    override fun openScanCode(params: String) {
        channelImpl.openScanCode(params)
    }

    override fun isAccountBindMobile(): Boolean {
        return channelImpl.isAccountBindMobile
    }

    override fun isAccountRealName(): Boolean {
        return channelImpl.isAccountRealName
    }

    override fun getBindState(): String {
        return channelImpl.bindState
    }

    /**
     * The four bind and verify calls here have only a success answer. The result may be null and
     * is passed on as is.
     */
    fun bindMobileForInvoke(callback: IInvokeCallback) {
        bindMobile(object : IAccountModule.IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_mobile success", result)
            }
        })
    }

    fun bindEmailForInvoke(callback: IInvokeCallback) {
        bindEmail(object : IAccountModule.IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_email success", result)
            }
        })
    }

    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        bindRealName(object : IAccountModule.IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_real_name success", result)
            }
        })
    }

    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        verifyEmail(object : IAccountModule.IResultCallback {
            override fun onResult(json: String?) {
                callback.callbackSuccess("verify_email success", json)
            }
        })
    }

    /**
     * gameInitSuccess is recorded before the caller hears of success. Failures pass straight
     * through with the channel's errNo.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        channelImpl.realInit(object : IAccountModule.IAccountModuleInitCallback {
            override fun onSuccess(msg: String) {
                ComboLoginManager.gameInitSuccess()
                callback.onSuccess(msg)
            }

            override fun onFailed(errNo: Int, e: Exception) {
                callback.onFailed(errNo, e)
            }

        })
    }

    /**
     * Logs two tracker events, then hands the callback to channelImpl unwrapped. Unlike logout and
     * switch role, no ComboLoginManager call is made on this path.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)

        // 记录用户执行了登录流程
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)

        channelImpl.login(callback)
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl.switchRole(switchRoleCallback(callback))
    }

    /**
     * A null callback gives a null wrapper, and channelImpl.logout then receives null. Cancel from
     * the confirm goes to the original callback, so the wrapper only sees results of an actual
     * channel logout.
     */
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        val wrapperCallback = if (callback == null) null else logoutWrapper(callback)

        // For these two types, the combo confirm stands in front of channelImpl.logout. Any other
        // type logs out immediately. logoutType() may be queried twice here.
        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG ||
            channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
        ) {
            val message = PlatformTools.getString("combo_platform_ensure_logout")
            val cancelText = PlatformTools.getString("combo_platform_cancel")
            val ensureText = PlatformTools.getString("combo_platform_ensure")
            val logoutAction = logoutAction(callback, wrapperCallback)

            CommonUIManager.showDefaultConfirm(
                message,
                cancelText,
                ensureText,
                logoutAction
            )
        } else {
            channelImpl.logout(wrapperCallback)
        }
    }

    /**
     * Unlike logout, the callback is passed unwrapped. ComboLoginManager.logoutSuccess therefore
     * runs only if the given callback calls it, as logoutWithoutConfirmCallback does.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        channelImpl.logoutWithoutConfirm(callback)
    }

    /**
     * 设置账号信息, set_account 接口走的是这里
     *
     * @param uid     设置渠道或 SDK 的 uid
     * @param token   设置渠道或 SDK 的 token
     * @param account 设置渠道或 SDK 的 account
     */
    override fun setAccount(uid: String?, token: String?, account: String?) {
        channelImpl.setAccount(uid, token, account)
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        channelImpl.checkAntiAddiction(callback)
    }

    /**
     * 设置 SDK 环境
     *
     * @param env 设置SDK启动环境
     */
    override fun setEnvironment(env: Int) {
        // Config is reloaded through ComboLoginManager before the channel switches environment.
        ComboLoginManager.loadConfigWhenSetEnvironment()
        channelImpl.setEnvironment(env)
    }

    /**
     * These three getters read SDKData.gameData, not the channel. serverId there is the value set
     * by setServerIdForInvoke.
     */
    override fun getRoleId(): String {
        return SDKData.getInstance().gameData.roleId
    }

    override fun getServerId(): String {
        return SDKData.getInstance().gameData.serverId
    }

    override fun getRoleLevel(): String {
        return SDKData.getInstance().gameData.roleLevel
    }

    /**
     * Shared by enter_game and will_enter_game, so either call starts the anti-indulgence timer
     * and fatigue reminders. Steps run in order: role info to the tracer, the enter-game event,
     * ComboLoginManager's bookkeeping, then the two timers.
     */
    private fun enterGameSuccess(json: String?) {
        SDKInternalTracer.setGameRoleInfo(json)

        // 上报进入游戏
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)

        ComboLoginManager.enterGameSuccess(json)
        AntiIndulgenceManager.getInstance().start()

        // 开启疲劳提醒
        FatigueRemindManager.start(ComboApplication.getContext())
    }

    /**
     * Before the init succeeded, a game call to this module that waits for an answer (other than
     * init itself) is answered at once with -999: the channel cannot serve it yet.
     */
    private fun initInterceptor(context: Application) = object : IInvokeInterceptor {
        override fun intercept(moduleName: String, functionName: String, params: String?, index: Int): Boolean {
            // Example: "login" with index 4 before init is answered -999 and consumed. "init"
            // itself, other modules, index -1 and any call after isGameInit turns true all pass
            // through with false.
            if (moduleName != "account" || functionName == "init" || index < 0 || ComboLoginManager.isGameInit) {
                return false
            }
            DefaultInvokeCallback(index, functionName).callback(-999, "please init first")
            return true
        }
    }

    /**
     * A session that ends without the game asking is told to the game as a logout notice.
     */
    private fun initLogoutCallback() = object : ComboLoginManager.IComboLogoutCallback {
        // The reason is forwarded unchanged as the "logout" notice.
        override fun onLogout(reason: String) {
            InvokeNotify.notify("logout", reason)
        }
    }

    private fun realInitForInvokeCallback(callback: IInvokeCallback) =
        object : IAccountModule.IAccountModuleInitCallback {
            override fun onSuccess(msg: String) {
                callback.callbackSuccess(msg)
            }

            override fun onFailed(errNo: Int, e: Exception) {
                // Unlike login, the channel's errNo is kept. An exception without a message
                // becomes "init failed".
                callback.callback(errNo, e.message ?: "init failed")
            }
        }

    /**
     * The channel logs out with no wrapper here, so the combo session ends in this callback.
     */
    private fun logoutWithoutConfirmCallback(callback: IInvokeCallback) =
        object : IAccountModule.ILogoutCallback {
            override fun onSuccess(reason: String) {
                // The combo session ends before the game is answered.
                ComboLoginManager.logoutSuccess()
                callback.callbackSuccess(reason)
            }

            override fun onFailed(errno: Int, reason: Exception) {
                callback.callback(-104, reason.message ?: "")
            }

            override fun onCancel() {
                callback.callback(-105, "miHoYo sdk logout cancel")
            }
        }

    private fun guestBindPhoneCallback(callback: IInvokeCallback) =
        object : IAccountModule.IGuestBindCallback {
            override fun onSuccess(msg: String) {
                callback.callbackSuccess(msg)
            }

            // Keeps the channel's code, unlike the failures of login and switch role.
            override fun onFailed(code: Int, e: Exception) {
                callback.callback(code, e.message ?: "bind failed")
            }

            override fun onCancel() {
                callback.callback(-102, "bind cancel")
            }
        }

    /**
     * A role switch leaves the game's session, so the combo session ends with it.
     */
    private fun switchRoleCallback(callback: IAccountModule.ISwitchRoleCallback) =
        object : IAccountModule.ISwitchRoleCallback {
            override fun onSuccess(message: String) {
                ComboLoginManager.logoutSuccess()
                callback.onSuccess(message)
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.onFailed(code, e)
            }
        }

    private fun logoutWrapper(callback: IAccountModule.ILogoutCallback) =
        object : IAccountModule.ILogoutCallback {
            // Ends the combo session before telling the caller. Failure and cancel pass through
            // untouched and leave the session as it was.
            override fun onSuccess(reason: String) {
                ComboLoginManager.logoutSuccess()
                callback.onSuccess(reason)
            }

            override fun onFailed(errno: Int, reason: Exception) {
                callback.onFailed(errno, reason)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }

    /**
     * The logout confirm: its right button logs out, its left button and back cancel.
     */
    private fun logoutAction(
        callback: IAccountModule.ILogoutCallback?,
        wrapper: IAccountModule.ILogoutCallback?
    ) = confirmAction({ channelImpl.logout(wrapper) }, { callback?.onCancel() })

    /**
     * The exit confirm: its right button exits, its left button and back cancel.
     */
    private fun exitActionCallback(callback: IInvokeCallback) =
        confirmAction({ exitGame(exitCallback(callback)) }, { callback.callback(-102, "exit cancel") })

    /**
     * Each path closes the CONFIRM interface before running its action, so the dialog is gone
     * before an exit, a logout or a cancel answer starts.
     */
    private fun confirmAction(onEnsure: () -> Unit, onCancel: () -> Unit) =
        object : CommonUIManager.IConfirmAction {
            override fun onLeftButtonClick(param: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface(CommonUIManager.CONFIRM)
                onCancel()
            }

            override fun onRightButtonClick(param: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface(CommonUIManager.CONFIRM)
                onEnsure()
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface(CommonUIManager.CONFIRM)
                onCancel()
            }
        }

    /**
     * Has only onSuccess, so no failure answer from exitGame reaches the game through it.
     */
    private fun exitCallback(callback: IInvokeCallback) = object : IAccountModule.IExitCallback {
        override fun onSuccess(msg: String) {
            callback.callbackSuccess(msg)
        }
    }

    /**
     * Example: name "get_price_tier" answers "get_price_tier success" with the result text.
     * Failures keep the fetcher's code and message.
     */
    private fun listCallback(callback: IInvokeCallback, name: String) =
        object : ComboLoginManager.IListCallback {
            override fun onSuccess(result: String) {
                callback.callbackSuccess("$name success", result)
            }

            override fun onFailed(code: Int, message: String) {
                callback.callback(code, message)
            }
        }

    private fun priceTierCallback(callback: IInvokeCallback) = listCallback(callback, "get_price_tier")

    private fun productListCallback(callback: IInvokeCallback) = listCallback(callback, "get_product_list")

    private fun productListV2Callback(callback: IInvokeCallback) = listCallback(callback, "get_product_list")

    var exitDialog: EnsureTwoBtnDialog? = null
    var logoutDialog: EnsureTwoBtnDialog? = null

    // 按方法名分发游戏侧的调用
    object Dispatcher : IComboDispatcher {
        /**
         * Each matched branch returns, so only an unmatched name reaches the check after the when
         * block. Branches without a callback give the game no answer at all.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            val json = params ?: ""
            // Null or unparsable params give an empty JSONObject. optString fields then read as
            // empty strings and the optInt amount as 0, while branches taking json still get the
            // raw text.
            val jsonObject = try {
                JSONObject(json)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "level_up" -> return AccountModule.levelUpForInvoke(json)
                "scan_code" -> return AccountModule.openScanCode(json)
                "close_user_center" -> return AccountModule.closeUserCenter()
                "set_account" -> return AccountModule.setAccount(
                    jsonObject.optString("uid"),
                    jsonObject.optString("token"),
                    jsonObject.optString("account")
                )
                "logout" -> return AccountModule.logoutForInvoke(DefaultInvokeCallback(index, "logout"))
                "enter_game" -> return AccountModule.enterGameForInvoke(
                    json,
                    DefaultInvokeCallback(index, "enter_game")
                )
                "bind_mobile" -> return AccountModule.bindMobileForInvoke(DefaultInvokeCallback(index, "bind_mobile"))
                "create_role" -> return AccountModule.createRoleForInvoke(json)
                "verify_email" -> return AccountModule.verifyEmailForInvoke(
                    DefaultInvokeCallback(index, "verify_email")
                )
                "pay" -> return AccountModule.payForInvoke(
                    jsonObject.optInt("amount"),
                    jsonObject.optString("product_id"),
                    jsonObject.optString("currency"),
                    jsonObject.optString("product_name"),
                    jsonObject.optString("product_desc"),
                    jsonObject.optString("expend"),
                    jsonObject.optString("order_id"),
                    jsonObject.optString("notify_url"),
                    jsonObject.optString("price_tier"),
                    DefaultInvokeCallback(index, "pay")
                )
                "bind" -> return AccountModule.guestBindPhoneForInvoke(DefaultInvokeCallback(index, "bind"))
                "exit" -> return AccountModule.exitForInvoke(DefaultInvokeCallback(index, "exit"))
                "init" -> return AccountModule.realInitForInvoke(DefaultInvokeCallback(index, "init"))
                "login" -> return AccountModule.loginForInvoke(DefaultInvokeCallback(index, "login"))
                "open_forum" -> return AccountModule.openForum()
                "bind_real_name" -> return AccountModule.bindRealNameForInvoke(
                    DefaultInvokeCallback(index, "bind_real_name")
                )
                "set_server_id" -> return AccountModule.setServerIdForInvoke(json)
                "bind_email" -> return AccountModule.bindEmailForInvoke(DefaultInvokeCallback(index, "bind_email"))
                "get_product_list" -> return AccountModule.getProductListForInvoke(
                    jsonObject.optString("currency"),
                    jsonObject.optString("data"),
                    DefaultInvokeCallback(index, "get_product_list")
                )
                "open_customer_service" -> return AccountModule.openCustomerService()
                "will_enter_game" -> return AccountModule.willEnterGameForInvoke(
                    json,
                    DefaultInvokeCallback(index, "will_enter_game")
                )
                "get_price_tier" -> return AccountModule.getPriceTierForInvoke(
                    json,
                    DefaultInvokeCallback(index, "get_price_tier")
                )
                "open_user_center" -> return AccountModule.openUserCenter()
                "logout_without_confirm" -> return AccountModule.logoutWithoutConfirmForInvoke(
                    DefaultInvokeCallback(index, "logout_without_confirm")
                )
                "switch_role" -> return AccountModule.switchRoleForInvoke(DefaultInvokeCallback(index, "switch_role"))
            }
            // Example: "foo" with index 3 answers -10 "no such method: foo found in combo.". With
            // index -1, nothing is sent.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        /**
         * Booleans come back as "true" or "false", and names and bind state as the channel gives
         * them. params is ignored by every branch.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            when (functionName) {
                "is_account_bind_mobile" -> return AccountModule.isAccountBindMobile().toString()
                "get_asterisk_name" -> return AccountModule.getAsteriskAccountName()
                "has_scan_func" -> return AccountModule.hasScanLogin().toString()
                "has_user_center" -> return AccountModule.hasUserCenter().toString()
                "get_bind_state" -> return AccountModule.getBindState()
                "has_forum" -> return AccountModule.hasForum().toString()
                "is_account_real_name" -> return AccountModule.isAccountRealName().toString()
                "has_customer_service" -> return AccountModule.hasCustomerService().toString()
                "get_account_name" -> return AccountModule.getAccountName()
            }
            // Unknown names get a JSON error naming this Dispatcher's class, with ret as the
            // string "-10", unlike invoke, which names "combo".
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }
}
