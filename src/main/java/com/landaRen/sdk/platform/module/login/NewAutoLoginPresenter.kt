/*
 * Checks a saved login at auto-login and sends the user to the next screen. The public startVerify
 * picks which credentials to use. It takes the old auto-login values handed to the constructor if
 * they pass the emptiness check. Otherwise it takes the first account stored in DBManager. The
 * private startVerify then branches on account type. Guest accounts log in again with a signed
 * guest request, TapTap accounts use the SDK's current access token, and every other type is
 * checked with an uid/token auto-login call. A successful response can still ask for reactivation,
 * a device grant or a safe-phone binding before goRealNameOrSuccess saves the account, runs any
 * real-name or face check, and reports the login. Failures set the "login_status" preference, open
 * a fallback login screen and close the loading or current interface. Each request's subscription
 * is added to the inherited compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.os.Handler
import android.view.View
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.taptap.sdk.AccessToken
import okhttp3.RequestBody
import rx.Observable

class NewAutoLoginPresenter(currentInterfaceId: String, var oldUid: String?, var oldToken: String?, var oldUserName: String?) : BaseInterfacePresenter(currentInterfaceId) {

    /**
     * Created in init with the no-argument Handler constructor, so it is tied to the Looper of the
     * thread that builds the presenter; that thread must have one.
     */
    private lateinit var mTimeHandler: Handler

    override fun needTraceUIStack(): Boolean {
        return false
    }

    init {
        mTimeHandler = Handler()
    }

    /**
     * Entry point. It either verifies the handed-over credentials at once, or it defers
     * verification of the stored account. If there is no stored account, it ends with the phone
     * login screen.
     */
    fun startVerify() {
        // Credentials handed over from the old auto login are verified as a temporary account
        if (!StringUtils.isEmpty(oldUid, oldToken, oldUserName)) {
            // The account is built in memory only and is given TYPE_ACCOUNT, so it always takes
            // the uid/token branch of the private startVerify with isTemp true.
            val account = Account().apply {
                token = oldToken
                uid = oldUid
                type = Account.TYPE_ACCOUNT
                loginAccount = oldUserName
            }
            startVerify(account, true)
            return
        }
        // A zero delay still queues the call on the handler's looper, so verification starts after
        // this method has returned rather than inside it.
        check()?.let { account ->
            mTimeHandler.postDelayed(object : Runnable {
                override fun run() {
                    startVerify(account, false)
                }
            }, 0)
        }
    }

    /**
     * Returns the first stored account. When the database has none, it opens the phone login
     * screen and closes the loading interface itself, so callers only need to act on a non-null
     * result.
     */
    private fun check(): Account? {
        val account = DBManager.getInstance().first
        if (account == null) {
            LoginManager.getInstance().phoneLogin(null)
            ReplaceableUIManager.closeUserInterface("Common.Loading")
            return null
        }
        return account
    }

    /**
     * Dispatches by account type. The guest branch ignores both the account and isTemp and starts
     * a fresh guest login. The TapTap branch uses the SDK token instead of the stored token. All
     * other types, including the in-memory temp account, go through verifyToken.
     */
    private fun startVerify(account: Account, isTemp: Boolean) {
        if (account.type == Account.TYPE_GUEST) {
            guestAccountVerify()
        } else if (account.type == Account.TYPE_TAPTAP) {
            tapTapAccountVerify(account, isTemp)
        } else {
            // Marks the start of the token check; the (3, 6) and (3, 7) calls below mark its
            // success and error outcomes.
            MDKTracker.traceLogin(3, 5)
            val subscription = verifyToken(account.uid, account.token)
                    .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                        override fun call(entity: PhoneLoginEntity) {
                            MDKTracker.traceLogin(3, 6)
                            // The old auto-login data is cleared on success here and again in
                            // onError, so handed-over credentials are tried only once whatever the
                            // result.
                            if (isTemp) {
                                PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                                LoginManager.getInstance().clearOldAutoLogin()
                            }
                            // The account is stored in loggingAccount for the reactivation screen
                            // and is not saved to the database or reported as logged in on this
                            // path.
                            if (entity.isReactiveRequired) {
                                MDKConfig.getInstance().loggingAccount = account
                                ReactivateAccountActivity.navigate()
                                ReplaceableUIManager.closeUserInterface("Common.Loading")
                                return
                            }
                            // A device grant throws away the stored account and forces a fresh
                            // login. The login screen is chosen from the account's own type: phone
                            // accounts get phone login and all others get account login.
                            if (entity.isDeviceGrantRequired) {
                                PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                                DBManager.getInstance().deleteById(account.id)
                                if (account.type == Account.TYPE_PHONE) {
                                    LoginManager.getInstance().phoneLogin(null)
                                } else {
                                    LoginManager.getInstance().accountLogin(null)
                                }
                                ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                                ReplaceableUIManager.closeUserInterface("Common.Loading")
                                return
                            }
                            // Server data fills the account, but type comes from
                            // account.getType(isTemp), and loginAccount and nickName are kept from
                            // the local record, so these three never come from the response.
                            val backAccount = entity.account.toAccount().apply {
                                type = account.getType(isTemp)
                                loginAccount = account.loginAccount
                                nickName = account.nickName
                            }
                            if (entity.isSafeMobileRequired) {
                                // The current activity's window is hidden while the safe-phone
                                // binding runs. onSuccess and onFailed make it visible again;
                                // verifyEmailClose only closes the loading and current interfaces.
                                ComboApplication.getCurrentActivity()?.window?.decorView?.run {
                                    visibility = View.GONE
                                }
                                BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                                    override fun onSuccess() {
                                        // Saving and the real-name checks only happen once binding
                                        // succeeds. A failed binding leaves backAccount unsaved
                                        // and returns to the login selection UI.
                                        goRealNameOrSuccess(entity, backAccount)
                                        ComboApplication.getCurrentActivity()?.window?.decorView?.run {
                                            visibility = View.VISIBLE
                                        }
                                    }

                                    override fun onFailed() {
                                        LoginManager.getInstance().selectUi()
                                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                                        ComboApplication.getCurrentActivity()?.window?.decorView?.run {
                                            visibility = View.VISIBLE
                                        }
                                    }

                                    override fun verifyEmailClose() {
                                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                                        ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).close()
                                    }
                                }, backAccount.uid, backAccount.token, backAccount.email)
                            } else {
                                goRealNameOrSuccess(entity, backAccount)
                            }
                        }

                        // Tracing and clearing of old auto-login data happen first. After that,
                        // the stored record is deleted only for a non-temp account whose
                        // APIException reports an invalid token, because the temp account was
                        // never read from the database. The fallback screen here depends on
                        // initConfig.isAccount, not on the account type as in the device-grant
                        // case.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            MDKTracker.traceLogin(3, 7)
                            if (isTemp) {
                                PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                                LoginManager.getInstance().clearOldAutoLogin()
                            }
                            if (e is APIException && e.isTokenInvalid && !isTemp) {
                                DBManager.getInstance().deleteById(account.id)
                            }
                            PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                            if (MDKConfig.getInstance().initConfig.isAccount) {
                                LoginManager.getInstance().accountLogin(null)
                            } else {
                                LoginManager.getInstance().phoneLogin(null)
                            }

                            ReplaceableUIManager.closeUserInterface("Common.Loading")
                        }

                        // Closes the loading interface when the stream completes, in addition to
                        // any closing done inside call.
                        override fun onCompleted() {
                            super.onCompleted()
                            ReplaceableUIManager.closeUserInterface("Common.Loading")
                        }

                        // Supplies the "token_invalid" string through the base subscriber's
                        // getAPIExceptionShow hook for this request.
                        override fun getAPIExceptionShow(): String {
                            return MDKTools.getString("token_invalid")
                        }
                    })
            compositeSubscription.add(subscription)
        }
    }

    /**
     * The signed body carries the client type and device id as URL parameters and the game version
     * as content; HttpCompleteUtils.completeSign turns both maps into the RequestBody.
     */
    private fun guestAccountVerify() {
        val urlParams = HashMap<String, Any>()
        urlParams["client"] = SDKInfo.getClientType()
        urlParams["device"] = MDKConfig.getInstance().gameConfig.deviceId
        val contentParams = HashMap<String, Any>()
        contentParams["g_version"] = SDKInfo.getCallerInfo().gameVersion
        val body = HttpCompleteUtils.completeSign(urlParams, contentParams)
        val subscription = guestLogin(body)
                .subscribe(object : SimpleSubscriber<GuestLoginEntity>() {
                    override fun call(guestLoginEntity: GuestLoginEntity) {
                        val account = guestLoginEntity.obtainGuest()
                        // The value returned by saveGuestAccount, not the raw response, becomes
                        // currentAccount. loginResult is then called with true, while
                        // goRealNameOrSuccess always passes false.
                        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(account)
                        LoginManager.getInstance().loginResult(account.uid, account.token, true)
                        LoginSuccessTipsManager.getInstance().showOld()
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }

                    // A failed guest login leaves the stored account in place, sets login_status
                    // and returns to the login selection UI.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                        LoginManager.getInstance().selectUi()
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    }
                })
        compositeSubscription.add(subscription)
    }

    /**
     * The stored TapTap token is not used; validity depends on
     * AccessToken.getCurrentAccessToken(). There are three early exits: no token, a token missing
     * mac_key or kid, or a null subscription. Each deletes the stored account. If no non-TapTap
     * account remains, it opens account or phone login according to initConfig.isAccount;
     * otherwise it opens the selection UI.
     */
    private fun tapTapAccountVerify(account: Account, isTemp: Boolean) {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken == null) {
            // Unlike the two fallbacks below, this path shows no re_login toast and leaves
            // login_status unchanged.
            LogUtils.d("access token is null")
            //清理本地的token数据
            DBManager.getInstance().deleteById(account.id)
            if (DBManager.getInstance().firstNotTapTap == null) {
                if (MDKConfig.getInstance().initConfig.isAccount) {
                    LoginManager.getInstance().accountLogin(null)
                } else {
                    LoginManager.getInstance().phoneLogin(null)
                }
            } else {
                LoginManager.getInstance().selectUi()
            }
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }
        if (StringUtils.isEmpty(accessToken.mac_key, accessToken.kid)) {
            PreferenceTools.saveBoolean(MDKConfig.getInstance().activity, "login_status", true)
            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
            DBManager.getInstance().deleteById(account.id)
            if (DBManager.getInstance().firstNotTapTap == null) {
                if (MDKConfig.getInstance().initConfig.isAccount) {
                    LoginManager.getInstance().accountLogin(null)
                } else {
                    LoginManager.getInstance().phoneLogin(null)
                }
            } else {
                LoginManager.getInstance().selectUi()
            }
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }
        val sub = TapTapManager.getInstance().compileTaptapModel(
                accessToken.mac_key, accessToken.kid, false)
                .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                    // A null entity is ignored here, so the only screen change left comes from
                    // onCompleted closing the loading interface.
                    override fun call(entity: PhoneLoginEntity?) {
                        if (entity == null) {
                            //空结果直接忽略
                        } else {
                            if (entity.isReactiveRequired) {
                                //进入激活页面
                                MDKConfig.getInstance().loggingAccount = account
                                ReactivateAccountActivity.navigate()
                                ReplaceableUIManager.closeUserInterface("Common.Loading")
                                return
                            }
                            // Unlike the uid/token branch, the login screen here follows
                            // initConfig.isAccount, since every account on this path is TapTap.
                            if (entity.isDeviceGrantRequired) {
                                //需要设备验证，那么清理账号
                                PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                                DBManager.getInstance().deleteById(account.id)
                                if (MDKConfig.getInstance().initConfig.isAccount) {
                                    LoginManager.getInstance().accountLogin(null)
                                } else {
                                    LoginManager.getInstance().phoneLogin(null)
                                }
                                ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                                ReplaceableUIManager.closeUserInterface("Common.Loading")
                                return
                            }
                            // The TapTap account is saved and set as currentAccount before any
                            // safe-phone binding. A failed binding therefore leaves it stored, and
                            // goRealNameOrSuccess saves it again on success.
                            val backAccount = entity.account.toTapTapAccount().apply {
                                loginAccount = account.loginAccount
                                type = Account.TYPE_TAPTAP
                            }
                            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)

                            if (entity.isSafeMobileRequired) {
                                ComboApplication.getCurrentActivity()?.window?.decorView?.run {
                                    visibility = View.GONE
                                }
                                BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                                    override fun onSuccess() {
                                        goRealNameOrSuccess(entity, backAccount)
                                        ComboApplication.getCurrentActivity()?.window?.decorView?.run {
                                            visibility = View.VISIBLE
                                        }
                                    }

                                    override fun onFailed() {
                                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                                        LoginManager.getInstance().selectUi()
                                        ComboApplication.getCurrentActivity()?.window?.decorView?.run {
                                            visibility = View.VISIBLE
                                        }
                                    }

                                    override fun verifyEmailClose() {
                                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                                    }
                                }, backAccount.uid, backAccount.token, backAccount.email)
                            } else {
                                goRealNameOrSuccess(entity, backAccount)
                            }
                        }

                    }

                    // Only an APIException with code -288 deletes the stored TapTap account; any
                    // other error keeps it, and the fallback login screen still opens.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if (e is APIException && e.code == -288) {
                            DBManager.getInstance().deleteById(account.id)
                        }
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                        if (MDKConfig.getInstance().initConfig.isAccount) {
                            LoginManager.getInstance().accountLogin(null)
                        } else {
                            LoginManager.getInstance().phoneLogin(null)
                        }
                        ReplaceableUIManager.closeUserInterface("Common.Loading")

                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        ReplaceableUIManager.closeUserInterface("Common.Loading")

                    }
                })
        // With no subscription, this repeats the missing-key fallback above, but it does not close
        // the current interface.
        if (sub == null) {
            PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
            DBManager.getInstance().deleteById(account.id)
            if (DBManager.getInstance().firstNotTapTap == null) {
                if (MDKConfig.getInstance().initConfig.isAccount) {
                    LoginManager.getInstance().accountLogin(null)
                } else {
                    LoginManager.getInstance().phoneLogin(null)
                }
            } else {
                LoginManager.getInstance().selectUi()
            }
        } else {
            compositeSubscription.add(sub)
        }
    }

    /**
     * Saves backAccount, making it currentAccount, and then checks three conditions in order:
     * binding a real name, modifying the real name, and face verification. The first one that
     * applies opens its screen and returns, so loginResult and the success tips are reached only
     * when none applies. Only the real-name binding branch closes the current interface here.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)

        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(GoRealNameCallback(), RealNameManager.TYPE_LOGIN)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }
        if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
            return
        }

        if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
            return
        }

        LoginManager.getInstance().loginResult(backAccount.uid, backAccount.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        ReplaceableUIManager.closeUserInterface("Common.Loading")
    }

    /**
     * A thin wrapper over AccountService.guestLogin; the body must already be signed, as
     * guestAccountVerify does.
     */
    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> {
        return AccountService.guestLogin(body)
    }

    /**
     * Sends the uid and token as a plain string map to AccountService.autoLogin; the result is the
     * PhoneLoginEntity that the uid/token branch inspects.
     */
    private fun verifyToken(uid: String, token: String): Observable<PhoneLoginEntity> {
        val body = HashMap<String, String>()
        body["uid"] = uid
        body["token"] = token
        return AccountService.autoLogin(body)
    }
}
