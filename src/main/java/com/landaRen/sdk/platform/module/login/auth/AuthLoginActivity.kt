/*
 * Shows a login screen that signs the user in through an authorization in another app and offers a
 * switch to the SDK's other login screens. The constructor builds the layout and routes its button
 * callbacks to private handlers. After the agreement box is checked, a receiver is registered for
 * the returned ticket and the other app is opened. The ticket is then exchanged by a login request
 * whose subscriber drives the loading state. onDestroy cancels any pending request and removes the
 * receiver.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.content.Intent
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaren.combo.support.ToastUtils
import rx.subscriptions.CompositeSubscription

/**
 * 接入米游社通行证登陆
 */

class AuthLoginActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    private var mLayout: AuthLoginLayout? = null
    /**
     * Holds every login request started from this screen, so onDestroy can cancel them all at
     * once.
     */
    private var compositeSubscription = CompositeSubscription()

    init {
        mLayout = AuthLoginLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
        MDKTracker.traceLogin(10, 1)
        mLayout?.setActionListener(object : AuthLoginLayout.OnActionListener {
            override fun authLoginClick(isAgreeChecked: Boolean) {
                authLogin(isAgreeChecked)
            }

            override fun otherLoginClick() {
                otherLogin()
            }

            override fun onClose() {
                // Closing reports a failed login with code -1 to the login manager before
                // finishing, so a waiting caller still gets a result.
                LoginManager.getInstance().loginFailed(-1, "授权登录取消")
                sdkActivity.finish()
            }

            override fun onUserAgreementClick() {
                WebManager.getInstance().load(
                    MdkDomain.userAgreement, "", null, ExWebView.Type.SIMPLE,
                    MDKTools.getString("user_agreement"), false
                )
            }

            override fun onUserPrivacyClick() {
                WebManager.getInstance().load(
                    MdkDomain.privacyAgreement, "", null, ExWebView.Type.SIMPLE,
                    MDKTools.getString("privacy"), false
                )
            }

        })
    }

    /**
     * Does nothing but show a toast when the agreement box is unchecked; no receiver is registered
     * in that case.
     */
    private fun authLogin(isAgreeChecked: Boolean) {
        //如果用户不同意免责声明
        if (!isAgreeChecked) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
            return
        }
        //开启监听
        AuthLoginManager.startMYSAuthReceiver(AuthTracker.SOURCE_VIEW_AUTH) { ticket, userName ->
            authVerify(ticket, userName)
        }
        // The receiver is registered on the line above before the other app opens, so a ticket
        // that comes back quickly is not missed.
        AuthLoginManager.openMYSAuth(sdkActivity, AuthTracker.SOURCE_VIEW_AUTH)
        //请求了授权，统计点击事件的上报
        AuthTracker.clickAuth(AuthTracker.SOURCE_VIEW_AUTH)
    }

    /**
     * Runs when the receiver delivers a ticket and user name, which may be null. It logs the token
     * request, then subscribes to the ticket login.
     */
    private fun authVerify(ticket: String?, userName: String?) {
        AuthTracker.tokenRequest(ticket, AuthTracker.SOURCE_VIEW_AUTH)
        val login = AuthLoginService.loginByAuthTicket(ticket)
        val request = login.subscribe(loginResultSubscriber(ticket, userName))
        compositeSubscription.add(request)
    }

    /**
     * Sets needBack before switching screens. A normal init config goes to phone login and any
     * other goes to account login. Both paths finish this screen.
     */
    private fun otherLogin() {
        //设置 isNeedBack 为 true
        AuthLoginManager.needBack = true
        if (MDKConfig.getInstance().initConfig.isNormal()) {
            LoginManager.getInstance().phoneLogin(null)
            mSdkActivity.finish()
        } else {
            LoginManager.getInstance().accountLogin(null)
            mSdkActivity.finish()
        }
    }

    /**
     * The user interface stays locked from onStart until onCompleted or onError, which both
     * restore the clicks.
     */
    private fun loginResultSubscriber(
        ticket: String?,
        userName: String?
    ) = object : SimpleSubscriber<PhoneLoginEntity>() {
        override fun onStart() {
            super.onStart()
            mLayout?.apply {
                showLoading(MDKTools.getString("login_request"))
            }
            mLayout?.disableAllClicks()
        }

        override fun onCompleted() {
            super.onCompleted()
            mLayout?.stopLoading()
            mLayout?.enableAllClicks()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            mLayout?.stopLoading(MDKTools.getString("login_mys_auth"))
            mLayout?.enableAllClicks()
            //统计 Token 请求错误情况
            AuthTracker.loginFailed(
                ticket,
                AuthTracker.SOURCE_VIEW_AUTH,
                AuthTracker.FAIL_REASON_TOKEN_REQUEST
            )
        }

        // The ticket and user name from the receiver are passed with the login result to the
        // shared post-login handling.
        override fun call(parentEntity: PhoneLoginEntity) {
            AuthLoginService.afterLogin(
                parentEntity,
                mSdkActivity,
                userName,
                ticket,
                AuthTracker.SOURCE_VIEW_AUTH
            )
        }

        override fun getAPIExceptionShow(): String {
            return MDKTools.getString("token_invalid")
        }
    }

    /**
     * The request is cancelled before the receiver is stopped, so the finished screen gets no
     * further results.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
        AuthLoginManager.stopMYSAuthReceiver()
    }
}
