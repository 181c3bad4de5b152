/*
 * Presenter of TaptapBindPhoneActivity with two models: PhoneLoginModel sends the code and logs
 * the phone in, and TaptapBindAccountModel makes the ticket and does the TapTap bind. getCaptcha
 * must succeed first to set action. taptapBind then chains three requests: the phone login, a
 * ticket for the account it returns, and the bind with that ticket. Only after the bind answers
 * does loginDone save the account and make it current.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.PhoneLoginModel
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * Logs in the phone with its code (its account is made when it has none yet), binds the TapTap
 * user (mac_key, kid) to that account, and goes on as a login does: the real-name steps the
 * answer asks for, else the login's result.
 */
class TaptapBindPhonePresenter(activity: TaptapBindPhoneActivity) :
    BaseMvpPresenter<TaptapBindPhoneActivity, PhoneLoginModel>(activity, PhoneLoginModel()) {
    /**
     * Kept apart from mModel, which is the phone login model; this one gives the ticket and bind
     * requests.
     */
    private val bindModel = TaptapBindAccountModel()

    /** "Login" or "Regist", as the answer to the code says; empty until a code was sent. */
    private var action = ""

    fun getCaptcha(mobile: String?) {
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        // The same human check as for the phone login; its header goes with the code request.
        ManMachineVerify.verify("/shield/api/loginCaptcha", "login", null, mobile, null) { header ->
            compositeSubscription.add(mModel.sendCaptcha(mobile, header)
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                    override fun call(resp: LoginOrRegistCaptchaResp?) {
                        // A null answer returns early and keeps the old action.
                        resp ?: return
                        action = resp.action
                        ToastUtils.show(MDKTools.getString("captcha_success"))
                        mActivity.getCaptchaSuccess()
                    }
                }))
        }
    }

    fun taptapBind(mobile: String?, captcha: String?, macKey: String?, kid: String?) {
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // An empty action means no code was sent yet, so the bind is refused here without a
        // request.
        if (TextUtils.isEmpty(action)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        compositeSubscription.add(mModel.phoneLogin(mobile, captcha, action)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                override fun call0(entity: PhoneLoginEntity) {
                    val account = entity.account.toAccount()
                    // Only a "Regist" answer marks the account as new.
                    if ("Regist" == action) {
                        account.setNewAccount()
                    }
                    account.loginAccount = mobile
                    account.type = Account.TYPE_PHONE
                    // The ticket is made with the just-logged-in account's uid and token, and
                    // flatMap sends the bind only once the ticket arrives. An error in either step
                    // goes to the ProgressSubscriber and loginDone is never called, so the account
                    // is not saved.
                    compositeSubscription.add(bindModel.createTicket(account.uid, account.token)
                        .flatMap { bindModel.thirdPartyBind(it.ticket, macKey, kid) }
                        .subscribe(object : ProgressSubscriber<Any?>() {
                            override fun getNoticeText(): String = MDKTools.getString("bind_request")

                            // The bind's answer is not read; any value, even null, goes on to
                            // loginDone.
                            override fun call(t: Any?) = loginDone(entity, account)
                        }))
                }
            }))
    }

    private fun loginDone(entity: PhoneLoginEntity, account: Account) {
        // The row returned by saveOrUpdate becomes currentAccount before the screen closes.
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.finish()
        // The first real-name need that applies wins, in this order: binding a real name, changing
        // it, then the face check. The login result is reported only when none of them applies.
        when {
            entity.needBindRealName() -> RealNameManager.getInstance().open(RealNameManager.TYPE_TAPTAP)
            entity.needModifyRealName() -> ModifyRealNameActivity.navigate(entity)
            entity.needRealPerson() -> FaceVerifyActivity.navigate(entity)
            else -> {
                // The third argument is false here, as in AutoLoginNoticePresenter.loginDone,
                // where guestLogin passes true.
                LoginManager.getInstance().loginResult(account.uid, account.token, false)
                LoginSuccessTipsManager.getInstance().showOld()
            }
        }
    }
}
