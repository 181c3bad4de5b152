/*
 * Runs a phone-and-captcha sign-in screen, plus two other sign-ins (TapTap and MYS authorization)
 * that end in the same real-name and success routing. For phone login, getCaptcha checks the
 * number and waits for the man-machine check to pass. realGetCaptcha then requests the code and
 * keeps the server's action in actionType. login validates the input, requires that action and the
 * ticked agreement box, then routes the result to reactivation, real-name binding, modification,
 * face verification or success. TapTap results go through an optional safe-phone binding into
 * goRealNameOrBack. Every method first offers its call to m__m under its own index, and each
 * request subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.third.TapTapTracker
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.auth.AuthLoginService
import com.landaRen.sdk.platform.module.login.auth.AuthTracker
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import rx.Observable

class NewPhoneLoginPresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * Holds the action returned by the last successful captcha request and is reset to empty when
     * that request fails. login refuses to run while it is empty, sends it as "action", and treats
     * the value "Regist" as a new account, so a captcha must succeed before login can go ahead.
     */
    @JvmField
    var actionType: String = ""

    /**
     * 销毁logic层
     */
    override fun onDestroy() {
        // When m__m is set and isRedirect(0) is true, the call goes to invocationDispatch with
        // index 0 and this method returns early, so neither super.onDestroy nor the receiver stop
        // below runs. The other methods follow the same pattern, each with its own index.
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                rd.invocationDispatch(
                    0,
                    this,
                    ArrayHelper.EMPTY
                )
                return
            }
        }
        super.onDestroy()
        // Stops the receiver that authLogin starts, and only after the base cleanup has run.
        AuthLoginManager.stopMYSAuthReceiver()
    }

    fun getCaptcha(param: JSONObject, callback: IPhoneCaptchaCallback?) {
        m__m?.let { rd ->
            if (rd.isRedirect(1)) {
                rd.invocationDispatch(
                    1,
                    this,
                    param,
                    callback
                )
                return
            }
        }
        // The trace fires before any validation, so it also counts requests that are rejected
        // below.
        MDKTracker.traceLogin(1, 2)
        var phoneNum = ""
        // A missing "phone" key throws, the exception is ignored and phoneNum stays empty, so the
        // empty-phone toast below handles that case too.
        try {
            phoneNum = param.getString("phone")
        } catch (e: Exception) {
        }

        if (TextUtils.isEmpty(phoneNum)) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(phoneNum)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }

        // Nothing is sent here. The captcha request starts only from the passed callback, using
        // the header it delivers, so if the check never passes, no code is requested.
        ManMachineVerify.verify(
            "/shield/api/loginCaptcha",
            "login",
            null,
            phoneNum,
            null, object : ManMachineVerify.MMVerifyCallback {
                override fun passed(header: String) {
                    realGetCaptcha(phoneNum, header, callback)
                }
            })

    }

    private fun realGetCaptcha(
        mobile: String,
        verifyHeader: String,
        callback: NewPhoneLoginPresenter.IPhoneCaptchaCallback?
    ) {
        m__m?.let { rd ->
            if (rd.isRedirect(2)) {
                rd.invocationDispatch(
                    2,
                    this,
                    mobile,
                    verifyHeader,
                    callback
                )
                return
            }
        }
        val subscription = sendCaptcha(mobile, verifyHeader)
            .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp?) {
                    // A null response leaves actionType as it was and does not call the callback
                    // either way.
                    if (loginOrRegistCaptchaResp == null) return
                    ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"))
                    // Storing the server's action here is what unlocks login and decides the
                    // "Regist" handling there.
                    actionType = loginOrRegistCaptchaResp.action
                    callback?.onSuccess()
                }

                override fun getNoticeText(): String? {
                    return MDKTools.getString("phone_message_request")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Clearing the action makes a later login stop at the no_captcha toast until a
                    // new captcha request succeeds.
                    actionType = ""
                    callback?.onFailed()
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * 手机登录
     * @param param userInfo  手机 验证码
     */
    fun login(param: JSONObject) {
        m__m?.let { rd ->
            if (rd.isRedirect(3)) {
                rd.invocationDispatch(
                    3,
                    this,
                    param
                )
                return
            }
        }
        // The overloads chain login(param) to login(param, false) to login(param, false, null).
        // Each one has its own redirect index, so any level can be redirected on its own.
        login(param, false)
    }

    /**
     * 手机登录
     * @param param userInfo  手机 验证码
     */
    fun login(param: JSONObject, isRegister: Boolean) {
        m__m?.let { rd ->
            if (rd.isRedirect(4)) {
                rd.invocationDispatch(
                    4,
                    this,
                    param,
                    isRegister
                )
                return
            }
        }
        login(param, isRegister, null)
    }

    /**
     * 手机登录
     * @param param userInfo  手机 验证码
     */
    fun login(param: JSONObject, isRegister: Boolean, callback: IPhoneLoginCallback?) {
        m__m?.let { rd ->
            if (rd.isRedirect(5)) {
                rd.invocationDispatch(
                    5,
                    this,
                    param,
                    isRegister,
                    callback
                )
                return
            }
        }
        var phoneNum: String = ""
        var captcha: String = ""
        // If "captcha" is missing but "phone" is present, the phone is kept and the captcha stays
        // empty. The checks below then report the captcha, not the phone.
        try {
            phoneNum = param.getString("phone")
            captcha = param.getString("captcha")
        } catch (e: Exception) {
        }
        // The checks run in a fixed order: empty phone, phone format, empty captcha, captcha
        // length, missing action, unticked agreement. Only the first failure shows a toast, and no
        // request is sent.
        if (TextUtils.isEmpty(phoneNum)) {
            ReplaceableUIManager.showToast(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(phoneNum)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_empty"))
            return
        }
        // Only the length is checked. For example, "12345" is rejected and "abcdef" passes this
        // test.
        if (captcha.length != 6) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_captcha"))
            return
        }
        if (TextUtils.isEmpty(actionType)) {
            ReplaceableUIManager.showToast(MDKTools.getString("no_captcha"))
            return
        }
        // The agreement state is read straight from the checkbox element of the "Login.PhoneLogin"
        // interface at the moment of login.
        if (!ReplaceableUIManager.getInterfaceEvent("Login.PhoneLogin").elementsManager()
                .getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked()
        ) {
            ReplaceableUIManager.showToast(MDKTools.getString("read_user_agreement_first"))
            return
        }
        val subscription = phoneLogin(phoneNum, captcha, actionType)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                override fun call(entity: PhoneLoginEntity?) {
                    if (entity == null) return
                    // The caller is told of success before the account is saved and routed, so
                    // onSuccess only means the server returned a non-null entity.
                    callback?.onSuccess()
                    val account: Account = entity.account.toAccount()
                    if ("Regist" == actionType) {
                        account.setNewAccount()
                    }
                    account.setLoginAccount(phoneNum)
                    account.setType(Account.TYPE_PHONE)
                    // The saved account becomes the current one before any branch is taken, so
                    // reactivation, real-name and success paths all see it.
                    MDKConfig.getInstance()
                        .setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
                    // Reactivation takes precedence over every real-name check. The account is
                    // parked as loggingAccount and this interface is left open when returning.
                    if (entity.isReactiveRequired()) {
                        MDKConfig.getInstance().loggingAccount=account
                        ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")
                        return
                    }
                    if (entity.needBindRealName()) {
                        // The type follows the isRegister argument, not actionType. For example,
                        // login(param) passes false, so TYPE_LOGIN is used even when actionType is
                        // "Regist".
                        val type = if (isRegister) RealNameManager.TYPE_REGISTER else RealNameManager.TYPE_LOGIN
                        RealNameManager.getInstance()
                            .open(object : RealNameCallback {
                                override fun onSuccess() {
                                }

                                override fun onFailed() {
                                }

                            }, type)
                        // Only the bind-real-name and success branches close this interface. The
                        // modify and face-verify branches navigate away and leave it open.
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    } else if (entity.needModifyRealName()) {
                        ModifyRealNameActivity.navigate(entity)
                    } else if (entity.needRealPerson()) {
                        FaceVerifyActivity.navigate(entity)
                    } else {
                        // 登录成功
                        LoginManager.getInstance().loginResult(
                            entity.account.uid,
                            entity.account.token,
                            false
                        )
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }
                }

                override fun getNoticeText(): String? {
                    return MDKTools.getString("login_request")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // actionType is kept on a failed login, so the user can retry with the same
                    // code without requesting a new one.
                    callback?.onFailed()
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * taptap登录
     */
    fun tapTapLogin() {
        m__m?.let { rd ->
            if (rd.isRedirect(6)) {
                rd.invocationDispatch(
                    6,
                    this,
                    ArrayHelper.EMPTY
                )
                return
            }
        }
        // Only result code 0 continues. The token fields are read null-safely, so tapTapVerify may
        // receive null macKey or kid.
        TapTapManager.getInstance().login(ComboApplication.getCurrentActivity()) { code, response ->
            if(code == 0) {
                tapTapVerify(response?.token?.mac_key, response?.token?.kid)
            }
        }
    }

    /**
     * taptap 验证
     */
    private fun tapTapVerify(macKey:String?, kid:String?) {
        m__m?.let { rd ->
            if (rd.isRedirect(7)) {
                rd.invocationDispatch(
                    7,
                    this,
                    macKey,
                    kid
                )
                return
            }
        }
        compositeSubscription.add(TapTapManager.getInstance().compileTaptapModel(macKey, kid,true)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                override fun call(parentEntity: PhoneLoginEntity?) {
                    if (parentEntity == null) return
                    TapTapTracker.traceLoginSucceed()
                    val account = parentEntity.account
                    val taptapAccount = account.toTapTapAccount()
                    // A TapTap account uses its nickname as the login account shown for it.
                    taptapAccount.setLoginAccount(taptapAccount.nickName)
                    taptapAccount.setType(Account.TYPE_TAPTAP)
                    // As with phone login, reactivation is checked first and skips both safe-phone
                    // binding and the real-name routing.
                    if(parentEntity.isReactiveRequired()){
                        MDKConfig.getInstance().loggingAccount=taptapAccount
                        ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")
                        return
                    }
                    if (parentEntity.isSafeMobileRequired()) {
                        // The current activity's window is hidden while the safe phone is bound.
                        // onSuccess and onFailed make it visible again, but verifyEmailClose only
                        // closes the interface.
                        val activity = ComboApplication.getCurrentActivity()
                        val decorView = activity?.window?.decorView
                        decorView?.let {
                            it.visibility = View.GONE
                        }
                        val safePhoneCallback = object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                // Saving and routing happen before the window is shown again, and
                                // the routing may already close this interface.
                                goRealNameOrBack(parentEntity, taptapAccount, true)
                                val activity = ComboApplication.getCurrentActivity()
                                val decorView = activity?.window?.decorView
                                decorView?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }

                            override fun onFailed() {
                                // On a failed binding, whatever account MDKConfig currently holds
                                // is cleared. The TapTap account has not been saved as current on
                                // this path.
                                MDKConfig.getInstance().clearCurrentAccount()
                                val activity = ComboApplication.getCurrentActivity()
                                val decorView = activity?.window?.decorView
                                decorView?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }

                            override fun verifyEmailClose() {
                                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                            }
                        }
                        // The binding is keyed by the TapTap account's uid, token and email.
                        BindManager.getInstance()
                            .bindSafePhone(
                                safePhoneCallback,
                                taptapAccount.uid,
                                taptapAccount.token,
                                taptapAccount.email
                            )
                    } else {
                        goRealNameOrBack(parentEntity, taptapAccount, true)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Errors other than APIException get only the base handling, with no toast or
                    // TapTap failure trace from here.
                    if (e is APIException) {
                        // A TapTap account with no registration goes to binding by phone, reusing
                        // the same macKey and kid.
                        if(e.isTaptapNoReg()){
                            BindManager.getInstance().bindTaptapbyPhone(macKey,kid, "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")
                            TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SKIP_BIND)
                        }else {
                            // The server's description is shown here directly and only when it is
                            // non-null, because isApiExceptionShow returns false for this
                            // subscriber.
                            e.describe?.let {
                                ReplaceableUIManager.showToast(it)
                            }
                            TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SDK_FAIL)
                        }
                    }
                }

                override fun isApiExceptionShow(): Boolean {
                    return false
                }
            }))
    }

    /**
     * MYS 授权登录
     */
    fun authLogin() {
        m__m?.let { rd ->
            if (rd.isRedirect(8)) {
                rd.invocationDispatch(
                    8,
                    this,
                    ArrayHelper.EMPTY
                )
                return
            }
        }
        // The receiver is registered before the authorization screen is opened, so the ticket and
        // user name it reports are passed to authVerify.
        AuthLoginManager.startMYSAuthReceiver(AuthTracker.SOURCE_VIEW_CAPTCHA) { ticket, userName ->
            authVerify(ticket, userName)
        }
        AuthLoginManager.openMYSAuth(ComboApplication.getCurrentActivity(),AuthTracker.SOURCE_VIEW_CAPTCHA)
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_CAPTCHA)
    }

    private fun authVerify(ticket: String?, userName: String?) {
        m__m?.let { rd ->
            if (rd.isRedirect(9)) {
                rd.invocationDispatch(
                    9,
                    this,
                    ticket,
                    userName
                )
                return
            }
        }
        // The token request is traced before the ticket is sent, so it is logged even if the
        // request fails.
        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_CAPTCHA)
        val subscription = AuthLoginService.loginByAuthTicket(ticket)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                override fun call(entity: PhoneLoginEntity?) {
                    // The entity is handed on without a null check, together with the user name,
                    // ticket and source, and afterLogin does all further routing.
                    AuthLoginService.afterLogin(entity, ComboApplication.getCurrentActivity(), userName, ticket,AuthTracker.SOURCE_VIEW_CAPTCHA)
                }

                override fun getNoticeText(): String? {
                    return MDKTools.getString("login_request")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Any error here is recorded as a token-request failure for the ticket,
                    // whatever its cause.
                    AuthTracker.loginFailed(ticket,AuthTracker.SOURCE_VIEW_CAPTCHA, AuthTracker.FAIL_REASON_TOKEN_REQUEST)
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Shared routing after TapTap login. The account is saved with saveTapTapAccount when isTapTap
     * is true, otherwise with saveOrUpdate, and becomes current before the checks. Reactivation is
     * not checked here, so callers must do it first. Unlike the phone path, success uses
     * currentAccount's uid and token and also calls showOld before closing.
     */
    internal fun goRealNameOrBack(entity: PhoneLoginEntity, currentAccount: Account, isTapTap: Boolean) {
        m__m?.let { rd ->
            if (rd.isRedirect(10)) {
                rd.invocationDispatch(
                    10,
                    this,
                    entity,
                    currentAccount,
                    isTapTap
                )
                return
            }
        }
        if (isTapTap) {
            MDKConfig.getInstance()
                .setCurrentAccount(DBManager.getInstance().saveTapTapAccount(currentAccount))
        } else {
            MDKConfig.getInstance()
                .setCurrentAccount(DBManager.getInstance().saveOrUpdate(currentAccount))
        }
        if (entity.needBindRealName()) {
            // The realName type is chosen by isTapTap: TYPE_TAPTAP for TapTap accounts, otherwise
            // TYPE_LOGIN.
            val type = if (isTapTap) RealNameManager.TYPE_TAPTAP else RealNameManager.TYPE_LOGIN
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                }

                override fun onFailed() {
                }
            }, type)

            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            LoginManager.getInstance().loginResult(
                currentAccount.uid,
                currentAccount.token,
                false
            )
            LoginSuccessTipsManager.getInstance().showOld()
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        }
    }

    /**
     * Captcha requests report onSuccess only for a non-null response and onFailed on any
     * subscription error, after actionType has been cleared.
     */
    interface IPhoneCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Phone login reports onSuccess as soon as a non-null entity arrives and onFailed on a request
     * error.
     */
    interface IPhoneLoginCallback {
        fun onSuccess()
        fun onFailed()
    }


    /**
     * Builds the form for the phone-login request from the number, code and stored action.
     */
    private fun phoneLogin(
        mobile: String,
        captcha: String,
        action: String
    ): Observable<PhoneLoginEntity> {
        m__m?.let { rd ->
            if (rd.isRedirect(11)) {
                // A redirected call returns whatever invocationDispatch gives back, cast to the
                // Observable type, instead of building the request.
                return rd.invocationDispatch(
                    11,
                    this,
                    mobile,
                    captcha,
                    action
                ) as Observable<PhoneLoginEntity>
            }
        }
        val map: MutableMap<String, String> = HashMap()
        map["mobile"] = mobile
        map["captcha"] = captcha
        map["action"] = action
        // The area is always "+86", whatever number was entered.
        map["area"] = "+86"
        return AccountService.phoneLogin(map)
    }

    /**
     * Builds the captcha request. The verification header from the man-machine check is passed
     * separately from the mobile and area form fields.
     */
    private fun sendCaptcha(phoneNum: String, verifyHeader: String): Observable<LoginOrRegistCaptchaResp> {
        m__m?.let { rd ->
            if (rd.isRedirect(12)) {
                return rd.invocationDispatch(
                    12,
                    this,
                    phoneNum,
                    verifyHeader
                ) as Observable<LoginOrRegistCaptchaResp>
            }
        }
        val map: MutableMap<String, String> = HashMap()
        map["mobile"] = phoneNum
        map["area"] = "+86"
        return AccountService.sendLoginCaptcha(verifyHeader, map)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
