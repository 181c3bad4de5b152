/*
 * startVerify picks an account and sends it down a path by its type. The account comes from
 * handed-over credentials, or else from DBManager's first saved row. Guests log in again by
 * device, TapTap accounts check the current TapTap access token, and the rest check their uid and
 * token. The server's answer can ask for reactivation, a new device grant, a safe phone or
 * real-name steps before loginDone saves the account and reports the login. Any path that cannot
 * log in ends in toLoginScreen, and each request is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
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
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils
import com.taptap.sdk.AccessToken
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import rx.Observable

/**
 * The auto-login of AutoLoginNoticeActivity: the handed-over credentials (uid, token, name), else
 * the most recent saved account, checked with the server while the notice shows; the screen
 * closes with the login done, or with the login screen open when the account cannot log in.
 */
class AutoLoginNoticePresenter(activity: AutoLoginNoticeActivity) :
    BaseMvpPresenter<AutoLoginNoticeActivity, AutoLoginNoticeModel>(activity, AutoLoginNoticeModel()) {

    fun startVerify(uid: String?, token: String?, username: String?) {
        // isTemp marks handed-over credentials. They build an account that is not saved, and the
        // stored mdk_old_auto_login entry is cleared after the check, whether it succeeds or
        // fails.
        val isTemp = !StringUtils.isEmpty(uid, token, username)
        val account = if (isTemp) {
            Account().apply {
                this.uid = uid
                this.token = token
                type = Account.TYPE_ACCOUNT
                loginAccount = username
            }
        } else {
            // Otherwise the first saved row is used; it is null when none is saved, which leads to
            // the login screen below.
            DBManager.getInstance().first
        }
        if (account == null) {
            toLoginScreen()
            return
        }
        // Guests skip the token check and log in again with the device id.
        if (account.type == Account.TYPE_GUEST) {
            guestLogin()
            return
        }
        val verify: Observable<PhoneLoginEntity> = if (account.type == Account.TYPE_TAPTAP) {
            val accessToken = AccessToken.getCurrentAccessToken()
            // A TapTap account with no current access token, or one without mac_key or kid, is
            // deleted from the saved list before the login screen opens.
            if (accessToken == null || StringUtils.isEmpty(accessToken.mac_key, accessToken.kid)) {
                DBManager.getInstance().deleteById(account.id)
                toLoginScreen()
                return
            }
            mModel.taptapVerify(accessToken.mac_key, accessToken.kid)
        } else {
            mModel.verifyToken(account.uid, account.token)
        }
        compositeSubscription.add(verify.subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
            override fun call(entity: PhoneLoginEntity) {
                // Handed-over credentials are used only once: the stored preference and
                // LoginManager's copy are both cleared, whatever the answer says.
                if (isTemp) {
                    PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                    LoginManager.getInstance().clearOldAutoLogin()
                }
                when {
                    // For reactivation the account is kept as loggingAccount for
                    // ReactivateAccountActivity, and it is not saved here.
                    entity.isReactiveRequired -> {
                        MDKConfig.getInstance().loggingAccount = account
                        ReactivateAccountActivity.navigate()
                        mActivity.finish()
                    }
                    // When a device grant is needed, the saved account is removed and the user is
                    // asked to log in again.
                    entity.isDeviceGrantRequired -> {
                        DBManager.getInstance().deleteById(account.id)
                        ToastUtils.show(MDKTools.getString("re_login"))
                        toLoginScreen()
                    }
                    else -> {
                        // The server's account is converted by type. It then takes its type from
                        // getType(isTemp) and the login name that was sent, and it keeps the old
                        // nickname only when the server gave none.
                        val backAccount = (if (account.type == Account.TYPE_TAPTAP) entity.account.toTapTapAccount()
                        else entity.account.toAccount()).apply {
                            type = account.getType(isTemp)
                            loginAccount = account.loginAccount
                            nickName = nickName ?: account.nickName
                        }
                        // When a safe phone is required, the login waits on bindSafePhone. Success
                        // finishes the login, failure opens the login screen, and closing the
                        // e-mail check only closes this screen, so no login is reported.
                        if (entity.isSafeMobileRequired) {
                            BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                                override fun onSuccess() = loginDone(entity, backAccount)
                                override fun onFailed() = toLoginScreen()
                                override fun verifyEmailClose() = mActivity.finish()
                            }, backAccount.uid, backAccount.token, backAccount.email)
                        } else {
                            loginDone(entity, backAccount)
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // For handed-over credentials only the stored entry is cleared. A saved account is
                // deleted only for an invalid token or code -288; on any other error it stays
                // saved for the next run.
                if (isTemp) {
                    PreferenceTools.removeString(ComboApplication.getContext(), "mdk_old_auto_login")
                    LoginManager.getInstance().clearOldAutoLogin()
                } else if (e is APIException && (e.isTokenInvalid || e.code == -288)) {
                    DBManager.getInstance().deleteById(account.id)
                }
                toLoginScreen()
            }

            override fun getAPIExceptionShow(): String = MDKTools.getString("token_invalid")
        }))
    }

    private fun guestLogin() {
        val body = HttpCompleteUtils.completeSign(
            mapOf("client" to SDKInfo.getClientType(), "device" to MDKConfig.getInstance().gameConfig.deviceId),
            mapOf("g_version" to SDKInfo.getCallerInfo().gameVersion)
        )
        compositeSubscription.add(mModel.guestLogin(body).subscribe(object : SimpleSubscriber<GuestLoginEntity>() {
            override fun call(entity: GuestLoginEntity) {
                val guest = entity.obtainGuest()
                // The row from saveGuestAccount becomes currentAccount. loginResult gets true
                // here, where loginDone passes false.
                MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(guest)
                mActivity.finish()
                LoginManager.getInstance().loginResult(guest.uid, guest.token, true)
                LoginSuccessTipsManager.getInstance().showOld()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // A failed guest login falls back to the login screen, and the saved guest row
                // stays as it is.
                toLoginScreen()
            }
        }))
    }

    /** Saves the account as the current one; the real-name steps come first, else the login is done. */
    private fun loginDone(entity: PhoneLoginEntity, account: Account) {
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.finish()
        // The first real-name need that applies wins: bind, then change, then the face check.
        // loginResult and the tips run only when none of them applies.
        when {
            entity.needBindRealName() -> RealNameManager.getInstance().open(GoRealNameCallback(), RealNameManager.TYPE_LOGIN)
            entity.needModifyRealName() -> ModifyRealNameActivity.navigate(entity)
            entity.needRealPerson() -> FaceVerifyActivity.navigate(entity)
            else -> {
                LoginManager.getInstance().loginResult(account.uid, account.token, false)
                LoginSuccessTipsManager.getInstance().showOld()
            }
        }
    }

    /** The login screens take over: no silent login next time. */
    private fun toLoginScreen() {
        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
        mActivity.finish()
        // The select UI opens after the notice screen has finished, and after the flag above was
        // saved.
        LoginManager.getInstance().selectUi()
    }
}
