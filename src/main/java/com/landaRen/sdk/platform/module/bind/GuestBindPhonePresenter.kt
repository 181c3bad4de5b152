/*
 * Drives the guest's bind screen in two calls that must come in order. getCaptcha passes the human
 * check, asks for the phone's code and keeps the server's action. bind then uses that action to
 * log the phone in, stores the logged-in account as MDKConfig's tempAccount and calls
 * startBinding. Each request is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * Binds the guest to a phone: the code goes to the phone, the phone logs in (its account is made
 * when it has none yet), and the guest is bound to that account (startBinding).
 */
class GuestBindPhonePresenter(activity: GuestBindPhoneActivity) :
    BaseBindPresenter<GuestBindPhoneActivity, GuestBindPhoneModel>(activity, GuestBindPhoneModel()) {
    /** "Login" or "Regist", as the answer to the code says; empty until a code was sent. */
    private var action = ""

    /**
     * An invalid number stops here with a toast, before any human check or request is made.
     */
    fun getCaptcha(mobile: String?) {
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        // The human check runs first, with path /shield/api/loginCaptcha and scene "login"; the
        // header its callback gets is sent with the code request.
        ManMachineVerify.verify("/shield/api/loginCaptcha", "login", null, mobile, null) { header ->
            compositeSubscription.add(mModel.sendCaptcha(mobile, header)
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                    // A null answer returns early and leaves action as it was, so bind still needs
                    // an earlier successful send.
                    override fun call(resp: LoginOrRegistCaptchaResp?) {
                        resp ?: return
                        action = resp.action
                        ToastUtils.show(MDKTools.getString("captcha_success"))
                        mActivity.getCaptchaSuccess()
                    }
                }))
        }
    }

    fun bind(mobile: String?, captcha: String?) {
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // action stays empty until getCaptcha succeeds, so a bind before any code was sent is
        // refused here and never reaches the server.
        if (TextUtils.isEmpty(action)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        compositeSubscription.add(mModel.phoneLogin(mobile, captcha, action)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                override fun call0(entity: PhoneLoginEntity) {
                    val account = entity.account.toAccount()
                    // Only a phone the server answered "Regist" for is marked as a new account; a
                    // "Login" answer leaves it as an existing one.
                    if ("Regist" == action) {
                        account.setNewAccount()
                    }
                    account.loginAccount = mobile
                    account.type = Account.TYPE_PHONE
                    // The account is stored as tempAccount before startBinding is called, so it is
                    // in place when the bind step runs.
                    MDKConfig.getInstance().tempAccount = account
                    startBinding()
                }
            }))
    }
}
