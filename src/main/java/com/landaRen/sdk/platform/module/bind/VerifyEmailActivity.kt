package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout

/**
 * Proves the e-mail of the account (extras uid, token, email) with a code before its safe phone is
 * bound (BindManager.bindSafePhone). It ends in BindManager's verifyEmailCallback: onSuccess once
 * proved, onFailed when the ticket expired, verifyEmailClose when closed.
 */
class VerifyEmailActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<VerifyEmailPresenter>(sdkActivity, intent) {
    private val layout = VerifyEmailLayout(sdkActivity, intent.getStringExtra("email") ?: "")

    init {
        layout.setListener(object : VerifyEmailLayout.ActionListener {
            override fun onEnterGame(captcha: String?) = mPresenter.verify(captcha)

            override fun onCaptcha() = mPresenter.getCaptcha()
        })
        layout.setCloseOnClickListener { close() }
        sdkActivity.setContentView(layout)
    }

    override fun getPresenter() = VerifyEmailPresenter(
        this, intent.getStringExtra("uid"), intent.getStringExtra("token"), intent.getStringExtra("email")
    )

    fun getCaptchaSuccess() = layout.startTiming()

    fun verified() {
        finish()
        BindManager.instance.verifyEmailCallback?.onSuccess()
    }

    fun failed() {
        finish()
        BindManager.instance.verifyEmailCallback?.onFailed()
    }

    override fun interceptBackPressed(): Boolean {
        close()
        return true
    }

    private fun close() {
        finish()
        BindManager.instance.verifyEmailCallback?.verifyEmailClose()
    }
}
