package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

/**
 * The guest's bind screen (BindManager.guestBindPhone): BindManager's notice, a phone and its
 * code; the guest is bound to the phone's account.
 */
class GuestBindPhoneActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<GuestBindPhonePresenter>(sdkActivity, intent) {
    private val layout = BindPhoneLayout(sdkActivity)

    init {
        layout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onEnterGame(mobile: String?, captcha: String?) = mPresenter.bind(mobile, captcha)

            override fun onCaptcha(mobile: String?) = mPresenter.getCaptcha(mobile)
        })
        layout.setCloseOnClickListener { finish() }
        sdkActivity.setContentView(layout)
    }

    override fun getPresenter() = GuestBindPhonePresenter(this)

    fun getCaptchaSuccess() = layout.startTiming()
}
