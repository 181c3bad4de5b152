/*
 * The layout's two buttons pass phone and code to the presenter, which calls back
 * getCaptchaSuccess to start the resend timer and bound once the bind went through. The close
 * button and the back key both go through close, so every way out short of a bind reports
 * onFailed.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

/**
 * Binds a safe phone to the account of the extras uid and token (BindManager.bindSafePhone). It
 * ends in BindManager's bindSafePhoneCallback: onSuccess once bound, onFailed when closed before.
 */
class BindSafePhoneActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindSafePhonePresenter>(sdkActivity, intent) {
    private val layout = BindPhoneLayout(sdkActivity, MDKTools.getString("bind_safe_phone_notice"))

    init {
        layout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onEnterGame(mobile: String?, captcha: String?) = mPresenter.bind(mobile, captcha)

            override fun onCaptcha(mobile: String?) = mPresenter.getCaptcha(mobile)
        })
        layout.setCloseOnClickListener { close() }
        sdkActivity.setContentView(layout)
    }

    override fun getPresenter() =
        BindSafePhonePresenter(this, intent.getStringExtra("uid"), intent.getStringExtra("token"))

    fun getCaptchaSuccess() = layout.startTiming()

    fun bound() {
        // The screen is finished before the callback runs, so whatever the callback opens comes
        // after it.
        finish()
        BindManager.instance.bindSafePhoneCallback?.onSuccess()
    }

    /**
     * Returning true keeps the default back handling from running, so leaving by back also reports
     * onFailed.
     */
    override fun interceptBackPressed(): Boolean {
        close()
        return true
    }

    private fun close() {
        finish()
        BindManager.instance.bindSafePhoneCallback?.onFailed()
    }
}
