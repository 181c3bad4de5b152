/*
 * Runs a three-request account binding: a username and password login, a ticket request for the
 * returned account, then a third-party bind that carries the ticket plus the caller's macKey and
 * kid. Each step starts the next one from its success callback, and every subscription is added to
 * compositeSubscription. The login result is kept in loginEntity and later saved as the current
 * account, after which the bind screen is closed and the user goes on to reactivation, real-name
 * binding, real-name modification, face verification or a finished login. Every method and
 * callback first checks a RuntimeDirector, and when that director redirects the call's index, the
 * call is handed to it and the body is skipped.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TaptapBindAccountPresenter(activity: TaptapBindAccountActivity) : BaseMvpPresenter<TaptapBindAccountActivity, TaptapBindAccountModel>(activity, TaptapBindAccountModel()) {
    /**
     * Set from the login response in taptapBind's success callback and read back in
     * goRealNameOrBack, so it is null until a login succeeds and is overwritten by each later one.
     */
    @JvmField
    var loginEntity: LoginEntity? = null

    companion object {
        /**
         * Shared by every presenter of this class; the presenter's methods check it with their own
         * indexes, from 0 for taptapBind to 4 for reportLoginSuccess.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Rejects an empty username or password with a toast before any request is made; otherwise it
     * logs in with a null third argument and, on success, passes the account's uid and token on to
     * createTicket.
     */
    fun taptapBind(username: String, password: String, macKey: String?, kid: String?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, username, password, macKey, kid)
            return
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        compositeSubscription.add(mModel.login(username, password, null)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                // Each anonymous subscriber has its own director field, so its indexes 0 and 1 are
                // separate from the presenter's.
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun call0(parentEntity: PhoneLoginEntity) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, parentEntity)
                        return
                    }
                    // The account is stored before the ticket request so goRealNameOrBack can
                    // build the saved account from it; if the conversion gives null, uid and token
                    // reach createTicket as null.
                    loginEntity = parentEntity.account
                    val account = loginEntity?.toAccount()
                    createTicket(
                        parentEntity,
                        username,
                        account?.uid,
                        account?.token,
                        macKey,
                        kid
                    )
                }

                // Text shown by the progress subscriber while the login request runs; the ticket
                // and bind subscribers return the same string.
                override fun getNoticeText(): String {
                        val director = m__m
                        return if (director != null && director.isRedirect(1)) {
                            director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        } else MDKTools.getString("bind_request")
                    }
            })
        )
    }

    /**
     * 创建 taptap 登录 ticket
     */
    fun createTicket(parentEntity: PhoneLoginEntity, username: String, uid: String?, token: String?, macKey: String?, kid: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, parentEntity, username, uid, token, macKey, kid)
            return
        }
        compositeSubscription.add(mModel.createTicket(uid, token)
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun call(ticketEntity: TicketEntity) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, ticketEntity)
                        return
                    }
                    // When isSuccess is false, this callback does nothing more, so this presenter
                    // takes no further step and binding stops here.
                    if (ticketEntity.isSuccess) {
                        startBinding(
                            parentEntity,
                            username,
                            ticketEntity.ticket,
                            macKey,
                            kid
                        )
                    }
                }

                override fun getNoticeText(): String {
                        val director = m__m
                        return if (director != null && director.isRedirect(1)) {
                            director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        } else MDKTools.getString("bind_request")
                    }
            })
        )
    }

    /**
     * 开始绑定
     */
    fun startBinding(parentEntity: PhoneLoginEntity, username: String, ticket: String?, macKey: String?, kid: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, parentEntity, username, ticket, macKey, kid)
            return
        }
        compositeSubscription.add(mModel.thirdPartyBind(ticket, macKey, kid)
            .subscribe(object : ProgressSubscriber<Any?>() {
                @JvmField
                var m__m: RuntimeDirector? = null

                // The bind response value is not used; reaching this success callback is enough to
                // move on.
                override fun call(o: Any?) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, o)
                        return
                    }
                    // An account that needs reactivation is stored as loggingAccount before
                    // navigating, and the real-name and login steps below are skipped; the bind
                    // screen's fully qualified class name is passed as a plain string.
                    if (parentEntity.isReactiveRequired) {
                        MDKConfig.getInstance().loggingAccount = parentEntity.account.toAccount()
                        ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
                        return
                    }
                    goRealNameOrBack(parentEntity, username)
                }

                override fun getNoticeText(): String {
                        val director = m__m
                        return if (director != null && director.isRedirect(1)) {
                            director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        } else MDKTools.getString("bind_request")
                    }
            }))
    }

    /**
     * Saves the logged-in account, closes the bind screen, then takes only the first matching
     * branch in a fixed order: real-name binding, real-name modification, face verification; only
     * when none applies does it send the login result with uid and token, show the login tips and
     * report success.
     */
    private fun goRealNameOrBack(parentEntity: PhoneLoginEntity, username: String) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, parentEntity, username)
            return
        }
        // The account is built from loginEntity rather than from parentEntity, and it is stamped
        // with the typed username and TYPE_ACCOUNT before it is stored.
        val account = loginEntity?.toAccount()
        account?.loginAccount = username
        account?.type = Account.TYPE_ACCOUNT
        // currentAccount takes the value returned by saveOrUpdate, not account itself.
        MDKConfig.getInstance().currentAccount =
            DBManager.getInstance().saveOrUpdate(account)
        // The activity is finished before any branch below runs, so every follow-up screen or
        // callback starts with the bind screen already closed.
        mActivity.sdkActivity.finish()
        if (parentEntity.needBindRealName()) {
            RealNameManager.getInstance().open(
                object : RealNameCallback {
                    @JvmField
                    var m__m: RuntimeDirector? = null

                    override fun onSuccess() {
                        val director = m__m
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }
                        // In this branch loginResult is never called by this presenter; a
                        // successful real-name step only leads to reportLoginSuccess.
                        reportLoginSuccess()
                    }

                    override fun onFailed() {
                        val director = m__m
                        if (director != null && director.isRedirect(1)) {
                            director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                        }
                    }
                },
                RealNameManager.TYPE_TAPTAP
            )
            return
        }
        if (parentEntity.needModifyRealName()) {
            // The modification and face screens receive the whole parent entity, and this method
            // returns without sending a login result for them.
            ModifyRealNameActivity.navigate(parentEntity)
            return
        }
        if (parentEntity.needRealPerson()) {
            FaceVerifyActivity.navigate(parentEntity)
            return
        }
        LoginManager.getInstance().loginResult(
            account!!.uid, account.token, false
        )
        LoginSuccessTipsManager.getInstance().showOld()
        reportLoginSuccess()
    }

    /**
     * 登录结束埋点
     */
    private fun reportLoginSuccess() {
        // Reached from two paths: the real-name callback's onSuccess, and the end of
        // goRealNameOrBack after a normal login result.
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        if (!MDKConfig.getInstance().initConfig.isTemple) {
            MDKConfig.getInstance().initConfig.isUser
        }
    }
}
