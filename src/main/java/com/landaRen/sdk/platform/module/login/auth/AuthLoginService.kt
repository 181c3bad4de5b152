/*
 * Exchanges a login ticket for a login response, then sends the resulting account through
 * whichever follow-up step the response asks for. afterLogin builds an Account from the response
 * and tests reactivation, device verification and safe-phone binding in that order; the first flag
 * that is set decides the path. When none is set, or once the safe phone is bound,
 * goRealNameOrBack saves the account as current and closes the calling activity. It then opens a
 * real-name or face-verification step, or reports the login result and tracks success.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import rx.Observable

object AuthLoginService {

    /**
     * The ticket, which may be null, goes into the body unchanged; the body is completed without a
     * signature and the service call's observable is returned as is.
     */
    fun loginByAuthTicket(ticket: String?): Observable<PhoneLoginEntity> {
        val body = hashMapOf<String, Any?>("ticket" to ticket)
        return AccountService.loginByAuthTicket(HttpCompleteUtils.completeNotSign(body))
    }

    fun afterLogin(parentEntity: PhoneLoginEntity?, activity: Activity, userName: String?, ticket: String?, sourceType: String) {
        // A null response ends the flow with nothing saved, no activity finished and nothing
        // tracked.
        if (parentEntity == null) {
            return
        }

        val loginData = parentEntity.getAccount()
        val account = loginData.toAccount()
        account.type = Account.TYPE_MYS
        // A null userName becomes an empty nickname, and loginAccount always copies the nickname.
        account.nickName = userName ?: ""
        account.loginAccount = account.nickName

        // Only the first matching branch runs; a response that needs both device verification and
        // a safe mobile goes to device verification only.
        when {
            parentEntity.isReactiveRequired() -> {
                // Reactivation sets the account only as the logging account; it is not saved to
                // the database, and the calling activity is not finished here.
                MDKConfig.getInstance().setLoggingAccount(account)
                ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.login.NewAccountLoginActivity")
            }
            parentEntity.isDeviceGrantRequired() -> {
                //存储账号,并进入登录验证
                MDKConfig.getInstance().setCurrentAccount(
                    DBManager.getInstance().saveOrUpdate(
                        account
                    )
                )
                // The two boolean arguments are true when mobile or safeMobile is non-empty, e.g.
                // an empty safeMobile passes false.
                LoginManager.getInstance().startLoginVerify(
                    ComboApplication.getCurrentActivity(),
                    loginData.verifyMobile,
                    loginData.verifyType,
                    !TextUtils.isEmpty(loginData.mobile),
                    !TextUtils.isEmpty(loginData.safeMobile),
                    parentEntity
                )
                activity.finish()
            }
            parentEntity.isSafeMobileRequired() -> {
                // The current activity's window is hidden while binding runs; onSuccess and
                // onFailed show it again, but verifyEmailClose does not.
                ComboApplication.getCurrentActivity()?.window?.decorView?.let {
                    it.visibility = View.GONE
                }
                BindManager.getInstance()
                    .bindSafePhone(
                        object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                // A successful bind continues on the same path as a response with
                                // no extra requirement.
                                goRealNameOrBack(activity, parentEntity, account, ticket, sourceType)
                                ComboApplication.getCurrentActivity()?.window?.decorView?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }

                            override fun onFailed() {
                                //绑定失败,清除当前账号
                                MDKConfig.getInstance().clearCurrentAccount()
                                ComboApplication.getCurrentActivity()?.window?.decorView?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }

                            override fun verifyEmailClose() {
                                activity.finish()
                            }
                        }, account.uid, account.token,
                        account.email
                    )
            }
            else -> {
                goRealNameOrBack(activity, parentEntity, account, ticket, sourceType)
            }
        }

    }

    internal fun goRealNameOrBack(
        activity: Activity,
        parentEntity: PhoneLoginEntity,
        account: Account,
        ticket: String?,
        sourceType: String
    ) {
        // The account is saved and set as current before any branch, so it stays current even
        // while real-name or face checks are pending.
        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
        activity.finish()
        when {
            parentEntity.needBindRealName() -> {
                // Both callbacks are empty, so this path never reports a login result or success
                // tracking.
                RealNameManager.getInstance()
                    .open(object : RealNameCallback {
                        override fun onSuccess() {
                        }

                        override fun onFailed() {
                        }
                    }, RealNameManager.TYPE_LOGIN)
            }
            parentEntity.needModifyRealName() -> {
                ModifyRealNameActivity.navigate(parentEntity)
            }
            parentEntity.needRealPerson() -> {
                FaceVerifyActivity.navigate(parentEntity)
            }
            else -> {
                // Only this branch reports the login result and tracks success.
                LoginManager.getInstance().loginResult(account.uid, account.token, false)
                AuthTracker.loginSucceed(ticket, sourceType)
            }
        }
    }
}
