/*
 * Builds the second step of e-mail registration: a notice naming the address, a code input with a
 * resend control, and a register button. The address, password and root come from the first step
 * through the intent. The register request carries the address and the code, and
 * Registration.register encrypts the password before sending. Requests are held in a
 * CompositeSubscription that onDestroy ends.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.Text
import rx.subscriptions.CompositeSubscription

/**
 * The step after the code went to the address ("register_email") of an e-mail registration: the
 * code is typed here (or sent again), and the account is registered with the password the first
 * step took. Back returns to that step.
 */
class EmailSendActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    private val root = intent.getBooleanExtra("root", true)
    /**
     * A missing extra becomes an empty string, so the notice and the requests then carry an empty
     * address instead of failing.
     */
    private val email = intent.getStringExtra("register_email") ?: ""
    private val password = intent.getStringExtra("password") ?: ""
    private val compositeSubscription = CompositeSubscription()
    private val code = InputLayout(sdkActivity, InputLayout.TYPE_CODE, MDKTools.getString("input_mail_code"))

    init {
        val notice = TextView(sdkActivity)
        notice.text = String.format(MDKTools.getString("send_mail_success"), email)
        notice.setTextColor(0xff666666.toInt())
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(sdkActivity, Text.SIZE_22).toFloat())
        val content = registerContent(sdkActivity, code)
        // Index 0 puts the notice above the code input that registerContent already added.
        content.addView(notice, 0)
        val button = MainStyleButton(sdkActivity)
        button.text = MDKTools.getString("register_now")
        content.addView(button, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(sdkActivity, 80)
        ).apply { topMargin = ScreenUtils.getDesignPx(sdkActivity, 40) })
        val layout = RegisterLayout(sdkActivity, MDKTools.getString("email_register"), content)
        layout.setBackOnClickListener { back() }
        sdkActivity.setContentView(layout)
        // The countdown starts at once because the first step only finishes after the server
        // confirmed that the code was sent.
        code.startTiming(0, 0)

        code.setCodeClickListener {
            // Resend uses the same address without checking it again, and restarts the countdown
            // only once the server confirms.
            compositeSubscription.add(Registration.sendCode(mapOf("email" to email)) { code.startTiming(0, 0) })
        }
        button.setOnClickListener {
            // checkCode needs exactly 6 characters, so "12345" toasts invaild_captcha and nothing
            // is sent. The password is not checked again here because the first step already
            // checked it.
            if (Registration.checkCode(code.text)) {
                compositeSubscription.add(Registration.register(
                    sdkActivity, mapOf("email" to email, "captcha" to code.text), password, email, Account.TYPE_EMAIL
                ))
            }
        }
    }

    override fun interceptBackPressed(): Boolean {
        back()
        return true
    }

    private fun back() {
        mSdkActivity.finish()
        // Reopens the first step with the same root, so that step's back still leads where it did.
        // The typed address and password are not passed back.
        RegisterManager.getInstance().emailRegister(mSdkActivity, root)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
    }
}
