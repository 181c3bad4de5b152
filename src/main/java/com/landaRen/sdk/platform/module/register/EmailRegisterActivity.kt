/*
 * Builds the first step of e-mail registration: an address input, a password input and a next
 * button, inside a RegisterLayout built in init. A tap on next runs the checks in order, and only
 * when each passes does it ask the server for a code. The screen gives way to the code step only
 * after the server confirms the send. Pending requests live in one CompositeSubscription that
 * onDestroy ends, so a send that answers after this screen closed does not open the next step.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.ScreenUtils
import rx.subscriptions.CompositeSubscription

/**
 * Registration with an e-mail address and a password: "next" sends the code to the address and
 * goes on to EmailSendActivity. Back returns to account login when the registration started here
 * ("root"), else to phone registration.
 */
class EmailRegisterActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    /**
     * Defaults to true when the extra is absent, so a screen opened without it acts as the start
     * of registration and its back leads to account login.
     */
    private val root = intent.getBooleanExtra("root", true)
    private val compositeSubscription = CompositeSubscription()
    private val email = InputLayout(sdkActivity, InputLayout.TYPE_NONE, MDKTools.getString("input_mi_email"))
    private val password = InputLayout(sdkActivity, InputLayout.TYPE_PASSWORD, MDKTools.getString("input_password"))

    init {
        val content = registerContent(sdkActivity, email, password)
        val next = MainStyleButton(sdkActivity)
        next.text = MDKTools.getString("next")
        content.addView(next, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(sdkActivity, 80)
        ).apply { topMargin = ScreenUtils.getDesignPx(sdkActivity, 40) })
        val layout = RegisterLayout(sdkActivity, MDKTools.getString("email_register"), content)
        layout.setBackOnClickListener { back() }
        sdkActivity.setContentView(layout)

        next.setOnClickListener {
            // Trimmed, so an address of only spaces counts as empty; the password is not trimmed.
            val address = email.text.trim()
            val ok = Registration.check(
                address.isEmpty() to "email_empty",
                !address.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) to "invaild_email"
            ) && Registration.checkPassword(password.text)
            if (ok) {
                compositeSubscription.add(Registration.sendCode(mapOf("email" to address)) {
                    // The typed password and root are carried to the code step, because the
                    // account is only registered there and that step's back must rebuild this
                    // screen the same way.
                    RegisterManager.getInstance().emailRegisterSendCode(sdkActivity, address, password.text, root)
                    sdkActivity.finish()
                })
            }
        }
    }

    override fun interceptBackPressed(): Boolean {
        back()
        return true
    }

    private fun back() {
        mSdkActivity.finish()
        // Root decides where back leads: account login when registration began here, else the
        // phone registration that opened this screen with root false.
        if (root) {
            LoginManager.getInstance().accountLogin(null)
        } else {
            RegisterManager.getInstance().phoneRegister(mSdkActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending requests so their callbacks no longer run for a finished screen.
        compositeSubscription.unsubscribe()
    }
}
