package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.view.View
import com.landaren.combo.support.ToastUtils

/**
 * Confirm: checks the typed code for the current way (phone or e-mail); a right code ends the
 * screen with RESULT_OK.
 */
internal class EnterGameClickListener(
    private val layout: SafetyVerifyLayout,
    private val props: SafetyVerifyLayout.Props
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val captcha = layout.mCaptchaInput?.code() ?: ""
        if (captcha.isEmpty()) {
            ToastUtils.show(props.emptyCaptchaHint)
            return
        }
        props.ensureClickListener(captcha, with(layout) {
            object : SafetyVerifyLayout.ExpiredVerifyCallback() {
                override fun onSuccess() {
                    val activity = context as Activity
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
        })
    }
}

/**
 * Send code: sends one to the current way; once it is sent the countdown starts.
 */
internal class CaptchaClickListener(
    private val layout: SafetyVerifyLayout,
    private val props: SafetyVerifyLayout.Props
) : View.OnClickListener {
    override fun onClick(v: View?) {
        props.captchaClickListener(with(layout) {
            object : SafetyVerifyLayout.ExpiredVerifyCallback() {
                override fun onSuccess() {
                    ToastUtils.show(props.captchaSuccessHint)
                    startTime()
                }
            }
        })
    }
}

/**
 * The other way: the web check of SafetyVerifyManager on this screen's ticket.
 */
internal class OtherWayClickListener(private val layout: SafetyVerifyLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        SafetyVerifyManager.verifyOther(layout.context as Activity, layout.config.ticket)
    }
}
