/*
 * Builds the phone registration screen, plus the column helper that every registration screen
 * uses. The number is checked before a code is requested, and checked again with the code and
 * password before registering. Each request sends the area "+86" beside the number. Requests go
 * into a CompositeSubscription that onDestroy ends. The e-mail link opens EmailRegisterActivity
 * with root false, so that screen's back returns here instead of to login.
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
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.torvinor.support.base.Text
import rx.subscriptions.CompositeSubscription

/**
 * Registration with a mainland phone number, its code and a password. "root": the screen the
 * registration started on, whose back returns to account login. The link under the button goes to
 * e-mail registration.
 */
class PhoneRegisterActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    /**
     * Defaults to true when the extra is absent, so back then goes to account login.
     */
    private val root = intent.getBooleanExtra("root", true)
    private val compositeSubscription = CompositeSubscription()
    private val phone = InputLayout(sdkActivity, InputLayout.TYPE_PHONE, MDKTools.getString("input_phone_number"))
    private val code = InputLayout(sdkActivity, InputLayout.TYPE_CODE, MDKTools.getString("input_code_number"))
    private val password = InputLayout(sdkActivity, InputLayout.TYPE_PASSWORD, MDKTools.getString("input_password"))

    init {
        val content = registerContent(sdkActivity, phone, code, password)
        val button = MainStyleButton(sdkActivity)
        button.text = MDKTools.getString("register_now")
        // px works inside init because mSdkActivity is set by the BaseActivity constructor, which
        // runs before this class's initializers.
        content.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(80)).apply {
            topMargin = px(40)
        })
        val emailLink = TextView(sdkActivity)
        emailLink.text = MDKTools.getString("email_register")
        emailLink.setTextColor(0xff00c3ff.toInt())
        emailLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(Text.SIZE_24).toFloat())
        content.addView(emailLink, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = px(30) })
        val layout = RegisterLayout(sdkActivity, MDKTools.getString("phone_register"), content)
        layout.setBackOnClickListener { back() }
        sdkActivity.setContentView(layout)

        code.setCodeClickListener {
            // Checking first means no code is requested for an empty or malformed number. The
            // countdown starts only after the server confirms the send.
            if (checkPhone()) {
                compositeSubscription.add(Registration.sendCode(mapOf("mobile" to phone.text, "area" to "+86")) {
                    code.startTiming(0, 0)
                })
            }
        }
        button.setOnClickListener {
            // The checks run left to right and stop at the first failure, so the player sees one
            // toast: the phone, then a code of exactly 6 characters, then a password of at least
            // 6.
            if (checkPhone() && Registration.checkCode(code.text) && Registration.checkPassword(password.text)) {
                // The typed number becomes the login account of the new phone-type account. The
                // raw password is handed over and encrypted inside Registration.register.
                compositeSubscription.add(Registration.register(
                    sdkActivity, mapOf("mobile" to phone.text, "area" to "+86", "captcha" to code.text),
                    password.text, phone.text, Account.TYPE_PHONE
                ))
            }
        }
        emailLink.setOnClickListener {
            // Opened with root false, so back from e-mail registration rebuilds phone registration
            // instead of going to login. That is why this screen can finish now.
            RegisterManager.getInstance().emailRegister(sdkActivity, false)
            sdkActivity.finish()
        }
    }

    /**
     * Empty is tested first, so an empty field shows phone_empty rather than invaild_phone;
     * whether a number is valid is up to Tools.isPhone.
     */
    private fun checkPhone() = Registration.check(
        phone.text.isEmpty() to "phone_empty",
        !Tools.isPhone(phone.text) to "invaild_phone"
    )

    private fun px(design: Int) = ScreenUtils.getDesignPx(mSdkActivity, design)

    override fun interceptBackPressed(): Boolean {
        back()
        return true
    }

    private fun back() {
        mSdkActivity.finish()
        // When not root, back only finishes this screen and leaves whatever opened it underneath.
        if (root) {
            LoginManager.getInstance().accountLogin(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
    }
}

/**
 * The column of a registration screen with its inputs, one under another.
 */
internal fun registerContent(activity: SdkActivity, vararg inputs: InputLayout): LinearLayout {
    val content = LinearLayout(activity)
    content.orientation = LinearLayout.VERTICAL
    val margin = ScreenUtils.getDesignPx(activity, 40)
    // Padding of 40 design px on the left, right and bottom, but none on top, because each input
    // adds its own top margin of 20.
    content.setPadding(margin, 0, margin, margin)
    // Inputs are added in argument order, so callers list them top to bottom and then append
    // buttons or insert a notice at index 0.
    for (input in inputs) {
        content.addView(input, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = ScreenUtils.getDesignPx(activity, 20) })
    }
    return content
}
