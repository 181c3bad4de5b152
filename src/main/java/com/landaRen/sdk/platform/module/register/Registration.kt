package com.landaRen.sdk.platform.module.register

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import rx.Subscription

/**
 * What the registration screens share: the checks of what was typed, the code request, and the
 * registration, after which the new account is logged in (its real name first, when the server
 * asks for one).
 */
internal object Registration {
    /** The public key passwords travel under, as in password login. */
    private const val PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"

    /** Toasts what is wrong with the text of a check and answers false; true when all is right. */
    fun check(vararg checks: Pair<Boolean, String>): Boolean {
        for ((wrong, key) in checks) {
            if (wrong) {
                ToastUtils.show(MDKTools.getString(key))
                return false
            }
        }
        return true
    }

    fun checkCode(code: String) = check(
        TextUtils.isEmpty(code) to "captcha_empty",
        (code.length != 6) to "invaild_captcha"
    )

    fun checkPassword(password: String) = check(
        TextUtils.isEmpty(password) to "password_empty",
        (password.length < 6) to "invaild_password"
    )

    /** Sends a registration code to {mobile, area} or {email}. */
    fun sendCode(params: Map<String, String>, onSent: () -> Unit): Subscription =
        AccountService.sendRegisterCaptcha(params).subscribe(object : ProgressSubscriber<Any>() {
            override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

            override fun call(t: Any?) {
                ToastUtils.show(MDKTools.getString("captcha_success"))
                onSent()
            }
        })

    /**
     * Registers the account (params name it and carry the code) and logs it in, as a new account
     * of the given type whose login name is loginAccount.
     */
    fun register(
        activity: SdkActivity, params: Map<String, String>, password: String, loginAccount: String, type: Int
    ): Subscription {
        val body = HashMap<String, Any?>(params)
        body["password"] = RSAUtils.encryptByPublicKey(password, PUBLIC_KEY)
        body["is_crypto"] = true
        return AccountService.register(HttpCompleteUtils.completeNotSign(body))
            .subscribe(object : PhoneLoginEntityProgressSubscriber(activity) {
                override fun call0(entity: PhoneLoginEntity) {
                    val account = entity.account.toAccount()
                    account.setNewAccount()
                    account.setLoginAccount(loginAccount)
                    account.setType(type)
                    MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
                    // The result or the real-name screen goes first: closing the last login
                    // screen while logging in counts as a cancel.
                    if (entity.needBindRealName()) {
                        RealNameManager.getInstance().open(RealNameManager.TYPE_REGISTER)
                    } else {
                        LoginManager.getInstance().loginResult(account.uid, account.token, false)
                        LoginSuccessTipsManager.getInstance().showOld()
                    }
                    activity.finish()
                    LoginManager.getInstance().closeLoginUI()
                }
            })
    }
}

/**
 * The frame of a registration screen (title and back arrow) around the content the screen built.
 */
internal class RegisterLayout(context: Context, title: String, content: View) :
    SimpleLayout(context, title, 0, true, 0, null, 0, 0, false, *arrayOf<Any?>(content)) {
    override fun getContentView(vararg exts: Any?): View = exts[0] as View
}
