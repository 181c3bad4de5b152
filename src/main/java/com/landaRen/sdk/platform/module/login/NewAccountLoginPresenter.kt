/*
 * Runs the account-and-password, TapTap and auth-ticket login flows for one replaceable login
 * interface. Each flow sends a request and reads its PhoneLoginEntity reply. The reply's flags
 * choose reactivation, device-grant verification, safe-phone binding or goRealNameOrBack, which
 * stores the account and then picks a real-name step or finishes the login. Requests are added to
 * the inherited compositeSubscription. onDestroy stops the receiver that authLogin starts.
 */
package com.landaRen.sdk.platform.module.login

import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.third.TapTapTracker
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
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
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject
import rx.Observable

/**
 * currentInterfaceId names the interface that the flows close when they hand off or finish.
 */
class NewAccountLoginPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    /**
     * Pairs with startMYSAuthReceiver in authLogin, so the receiver registered there is stopped
     * when the presenter goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        AuthLoginManager.stopMYSAuthReceiver()
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and stops: empty
     * account, empty password, then an unchecked agreement. A missing key makes getString throw,
     * which leaves that field empty. For example, {"account":"a"} gives the password_empty toast.
     * Only when all checks pass does ManMachineVerify run, and only its passed callback reaches
     * realLogin, with the header it supplies.
     */
    fun login(param: JSONObject, isUserAgreementChecked: Boolean) {
        MDKTracker.traceLogin(2, 5)
        var username = ""
        var password = ""
        try {
            username = param.getString("account")
            password = param.getString("password")
        } catch (e: Exception) {
            // missing fields stay empty and are reported below
        }
        when {
            TextUtils.isEmpty(username) -> ReplaceableUIManager.showToast(MDKTools.getString("account_empty"))
            TextUtils.isEmpty(password) -> ReplaceableUIManager.showToast(MDKTools.getString("password_empty"))
            !isUserAgreementChecked -> ReplaceableUIManager.showToast(MDKTools.getString("read_user_agreement_first"))
            else ->
                ManMachineVerify.verify("/shield/api/login", "login", null, null, username, object : ManMachineVerify.MMVerifyCallback {
                    override fun passed(header: String?) {
                        realLogin(username, password, header)
                    }
                })
        }
    }

    /**
     * The request is held in compositeSubscription, and the subscriber keeps the typed username so
     * it can be stored as the account's login name.
     */
    private fun realLogin(username: String, password: String, header: String?) {
        compositeSubscription.add(login(username, password, header)
                .subscribe(loginResultSubscriber(username)))
    }

    /**
     * isApiExceptionShow returns false, so errors reach the player only through loginErrorTask,
     * which is posted to the current activity's UI thread. In call, a null reply is ignored. The
     * flags are tested in a fixed order: reactivate, device grant, safe mobile, then finish. The
     * first true flag wins even if several are set.
     */
    internal fun loginResultSubscriber(username: String): ProgressSubscriber<PhoneLoginEntity> {
        return object : ProgressSubscriber<PhoneLoginEntity>() {

            override fun getNoticeText(): String {
                return MDKTools.getString("login_request")
            }

            override fun isApiExceptionShow(): Boolean {
                return false
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                MDKTracker.traceLogin(2, 7)
                ComboApplication.getCurrentActivity()?.runOnUiThread(loginErrorTask(e))
            }

            override fun call(parentEntity: PhoneLoginEntity?) {
                parentEntity ?: return
                MDKTracker.traceLogin(2, 6)
                val loginData = parentEntity.account
                val account = loginData.toAccount()
                account.setLoginAccount(username)
                account.setType(Account.TYPE_ACCOUNT)
                // The account is only kept as the logging account, not saved or made current,
                // before the reactivation screen opens with this activity's name.
                if (parentEntity.isReactiveRequired) {
                    MDKConfig.getInstance().setLoggingAccount(account)
                    ReactivateAccountActivity.navigate(NewAccountLoginActivity::class.java.name)
                } else if (parentEntity.isDeviceGrantRequired) {
                    MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
                    LoginManager.getInstance().startLoginVerify(ComboApplication.getCurrentActivity(),
                            loginData.verifyMobile,
                            loginData.verifyType,
                            !TextUtils.isEmpty(loginData.getMobile()),
                            !TextUtils.isEmpty(loginData.getSafeMobile()),
                            parentEntity)
                    ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).close()
                } else if (parentEntity.isSafeMobileRequired) {
                    // The current activity's decor view is hidden while binding runs. onSuccess
                    // and onFailed make it visible again, and verifyEmailClose only closes the
                    // interface.
                    ComboApplication.getCurrentActivity()?.window?.decorView?.visibility = View.GONE
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            goRealNameOrBack(parentEntity, account, false)
                            ComboApplication.getCurrentActivity()?.window?.decorView?.visibility = View.VISIBLE
                        }

                        override fun onFailed() {
                            // When binding fails, the current account is cleared, so a
                            // half-finished login is not kept as current.
                            MDKConfig.getInstance().clearCurrentAccount()
                            ComboApplication.getCurrentActivity()?.window?.decorView?.visibility = View.VISIBLE
                        }

                        override fun verifyEmailClose() {
                            ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).close()
                        }
                    }, account.uid, account.token, account.email)
                } else {
                    goRealNameOrBack(parentEntity, account, false)
                }
            }
        }
    }

    /**
     * Only result code 0 continues. The token's mac_key and kid are passed on as they are, even
     * when null.
     */
    fun tapTapLogin() {
        TapTapManager.getInstance().login(ComboApplication.getCurrentActivity()) { code, result ->
            if (code == 0) {
                tapTapVerify(result?.token?.mac_key, result?.token?.kid)
            }
        }
    }

    private fun tapTapVerify(macKey: String?, kid: String?) {
        // Only APIException is handled here. An unregistered TapTap account is sent to phone
        // binding with the same macKey and kid. Any other API error shows its describe text, if
        // present, as a toast.
        compositeSubscription.add(TapTapManager.getInstance().compileTaptapModel(macKey, kid, true).subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                if (e is APIException) {
                    if (e.isTaptapNoReg) {
                        BindManager.getInstance().bindTaptapbyPhone(macKey, kid, NewAccountLoginActivity::class.java.name)
                        TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_SKIP_BIND)
                    } else {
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

            // This follows the same routing as password login but has no device-grant branch. The
            // nickname becomes the login name, and isTapTap = true changes both how the account is
            // saved and the real-name type.
            override fun call(parentEntity: PhoneLoginEntity?) {
                parentEntity ?: return
                TapTapTracker.traceLoginSucceed()
                val loginData = parentEntity.account
                val account = loginData.toTapTapAccount()
                account.setLoginAccount(account.nickName)
                account.setType(Account.TYPE_TAPTAP)
                if (parentEntity.isReactiveRequired) {
                    MDKConfig.getInstance().setLoggingAccount(account)
                    ReactivateAccountActivity.navigate(NewAccountLoginActivity::class.java.name)
                } else if (parentEntity.isSafeMobileRequired) {
                    ComboApplication.getCurrentActivity()?.window?.decorView?.visibility = View.GONE
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            goRealNameOrBack(parentEntity, account, true)
                            ComboApplication.getCurrentActivity()?.window?.decorView?.visibility = View.VISIBLE
                        }

                        override fun onFailed() {
                            MDKConfig.getInstance().clearCurrentAccount()
                            ComboApplication.getCurrentActivity()?.window?.decorView?.visibility = View.VISIBLE
                        }

                        override fun verifyEmailClose() {
                            ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).close()
                        }
                    }, account.uid, account.token, account.email)
                } else {
                    goRealNameOrBack(parentEntity, account, true)
                }
            }

        }))
    }

    /**
     * The receiver is registered before the auth screen opens, so the returned ticket and user
     * name can reach authVerify. It stays registered until onDestroy.
     */
    fun authLogin() {
        AuthLoginManager.startMYSAuthReceiver(AuthTracker.SOURCE_VIEW_ACCOUNT) { authTicket, userName ->
            authVerify(authTicket, userName)
        }
        AuthLoginManager.openMYSAuth(ComboApplication.getCurrentActivity(), AuthTracker.SOURCE_VIEW_ACCOUNT)
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_ACCOUNT)
    }

    /**
     * 米游社授权登录
     */
    private fun authVerify(ticket: String?, userName: String?) {
        // A successful reply is handed whole to AuthLoginService.afterLogin together with the
        // ticket and the source view. A failure is traced as a token-request failure for that
        // ticket.
        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_ACCOUNT)
        compositeSubscription.add(AuthLoginService.loginByAuthTicket(ticket).subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
            override fun getNoticeText(): String {
                return MDKTools.getString("login_request")
            }

            override fun call(entity: PhoneLoginEntity) {
                AuthLoginService.afterLogin(entity, ComboApplication.getCurrentActivity(), userName, ticket, AuthTracker.SOURCE_VIEW_ACCOUNT)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                AuthTracker.loginFailed(ticket, AuthTracker.SOURCE_VIEW_ACCOUNT, AuthTracker.FAIL_REASON_TOKEN_REQUEST)
            }
        }))
    }

    /**
     * The account is saved and made current before any check, so every branch below sees it as
     * current. The checks run in order: bind real name, modify real name, face verification,
     * otherwise login success. Only the first and last branches close the interface. The modify
     * and face-verify branches navigate with the entity and leave it open.
     */
    internal fun goRealNameOrBack(entity: PhoneLoginEntity, currentAccount: Account, isTapTap: Boolean) {
        if (isTapTap) {
            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveTapTapAccount(currentAccount))
        } else {
            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(currentAccount))
        }
        if (entity.needBindRealName()) {
            // TYPE_TAPTAP or TYPE_LOGIN tells RealNameManager which flow it is completing.
            RealNameManager.getInstance().open(GoRealNameCallback(), if (isTapTap) RealNameManager.TYPE_TAPTAP else RealNameManager.TYPE_LOGIN)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            // Reports the saved uid and token as the login result, then shows the login tips
            // before the interface closes.
            LoginManager.getInstance().loginResult(currentAccount.uid, currentAccount.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        }
    }

    /**
     * A refused login, shown to the player: the server's message.
     */
    private fun loginErrorTask(e: Throwable) = Runnable {
        // Non-API errors, and API errors without describe text, show nothing here.
        if (e is APIException) {
            e.describe?.let { ReplaceableUIManager.showToast(it) }
        }
    }

    /**
     * The password is RSA-encrypted with the embedded public key, and is_crypto = true marks it as
     * encrypted. The map goes through completeNotSign, and verifyHeader is the header
     * ManMachineVerify passed back, which may be null.
     */
    private fun login(username: String, password: String, verifyHeader: String?): Observable<PhoneLoginEntity> {
        //账号密码加密
        val encryptPwd = RSAUtils.encryptByPublicKey(password, "MIGfMA0GCStBWKu8MLZQKOFRD4ITWWESqFIOxUYRmphvRVPR6ZTxe/zamQM+FQs2rT9AsfQIoowd4WNX9uWzRVrAzctxGlvfGXXMcZJ6J2pqRKA3nOF3bBra8kRrB0gm\n8XaMZlvjko63nFVnjj3PkcZJQomWBUCG74ZjMwVWI9Bs/bjtSrawfLJSnGKmBm+B\nMqGj51cImSZbrb+aJUXICIRZ\n")
        val map = HashMap<String, Any>()
        map["account"] = username
        map["password"] = encryptPwd
        map["is_crypto"] = true
        return AccountService.login(verifyHeader, HttpCompleteUtils.completeNotSign(map))
    }
}
