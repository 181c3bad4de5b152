package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaRen.support.utils.LogUtils
import org.json.JSONObject

/**
 * Binds the guest to the account of the extra username (BindManager.bindEmailSinglePwd): with its
 * password (bind_single_type true: log in and bind), or with a new password and the code sent to
 * the address (false: register and bind). Back from the device check or the real-name step it
 * takes the password again, and logs in again after a passed device check.
 */
class BindEmailSinglePwdActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailSinglePwdPresenter>(sdkActivity, intent) {
    private val username = intent.getStringExtra("username") ?: ""
    private val isLogin = intent.getBooleanExtra("bind_single_type", true)
    var mLayout: BindEmailLayout? = BindEmailLayout(sdkActivity, BindEmailLayout.TYPE_EMAIL_SINGLE_PASSWORD, isLogin)

    init {
        val layout = mLayout!!
        layout.setNoticeText(username)
        layout.action = object : BindEmailLayout.Action {
            override fun inputFinish(text: String) = submit()

            override fun sendCode() = mPresenter.startMMT(username)
        }
        layout.setMainStyleListener { submit() }
        layout.setFindPwdListener {
            WebManager.getInstance().load(MdkDomain.webForgetPwd, "", null, ExWebView.Type.BIND_FIND_PWD, MDKTools.getString("forget_pwd"))
        }
        layout.setBackOnClickListener {
            finish()
            BindManager.instance.bindEmail()
        }
        layout.setCloseOnClickListener { finish() }
        sdkActivity.setContentView(layout)
        val password = intent.getStringExtra("password")
        if (!TextUtils.isEmpty(password)) {
            layout.emailInput?.setText(password)
        }
        if ("account_verify" == intent.getStringExtra("from_model") && intent.getBooleanExtra("verify_success", false)) {
            mPresenter.login(username, password)
        }
    }

    override fun getPresenter() = BindEmailSinglePwdPresenter(this)

    private fun submit() {
        val password = mLayout?.emailInput?.text
        if (isLogin) {
            mPresenter.login(username, password)
        } else {
            mPresenter.register(username, password, mLayout?.sendCaptchaInput?.text)
        }
    }

    fun getCaptchaSuccess() {
        mLayout?.startTiming()
    }

    /**
     * Runs the human check before the e-mail code: the Geetest captcha started with gee (which
     * carries the check's mmt_key); once solved the code is sent with its answer.
     */
    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        if (type != BindEmailSinglePwdPresenter.TYPE_GEE || gee == null) {
            LogUtils.e("no captcha for the human check of scene $ali")
            return
        }
        val utils = GT3GeetestUtils(sdkActivity)
        val config = GT3ConfigBean()
        config.setPattern(1)
        config.setCanceledOnTouchOutside(false)
        config.setListener(object : GT3Listener() {
            override fun onButtonClick() {
                config.setApi1Json(gee)
                utils.getGeetest()
            }

            override fun onDialogResult(result: String) {
                utils.dismissGeetestDialog()
                utils.destory()
                val answer = JSONObject(result)
                mPresenter.sendCaptcha(
                    username, gee.optString("mmt_key"), answer.optString("geetest_challenge"),
                    answer.optString("geetest_validate"), answer.optString("geetest_seccode")
                )
            }

            override fun onFailed(errorBean: GT3ErrorBean) = LogUtils.d("captcha failed: $errorBean")

            override fun onClosed(num: Int) {}

            override fun onStatistics(result: String) {}

            override fun onReceiveCaptchaCode(code: Int) {}

            override fun onSuccess(result: String) {}
        })
        utils.init(config)
        utils.startCustomFlow()
    }
}
