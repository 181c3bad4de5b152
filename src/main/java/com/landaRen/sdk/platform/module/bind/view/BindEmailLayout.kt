/*
 * Builds the content of a bind-by-email panel whose layout depends on a type code: an email entry
 * step, a password entry step that can include a mail captcha field, or a double-password variant.
 * getContentView creates every child view once and stores them in the public fields, and the
 * setter and timing methods then act on those fields through safe calls, doing nothing for a view
 * that was never built. User events leave the view through the Action callback (input finished,
 * send code) and through the click listeners the caller attaches to the main button and the
 * forgot-password text. Colors come from the current game resource map, with fixed defaults where
 * a key is missing.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.combo.font.ComboFontManager

class BindEmailLayout(
    context: Context,
    typeParams: Int,
    isLogin: Boolean = true,
    smallHeight: Boolean = true
) : SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, isLogin, typeParams) {
    /**
     * Stays -1 until getContentView copies the layout type into it, so code reading it before the
     * content is built sees no valid type.
     */
    var type = -1
    var tvBind: TextView? = null
    /**
     * Set by the caller, and receives the input-finished and send-code events; while it is null
     * those events are dropped.
     */
    var action: Action? = null
    var btMainStyle: MainStyleButton? = null
    var tvNotice: TextView? = null
    var emailInput: InputLayout? = null
    var sendCaptchaInput: InputLayout? = null
    fun setMainStyleListener(listener: View.OnClickListener) {
        // The caller's listener is wrapped in a lambda, so it receives the clicked view the same
        // way as if it had been set directly.
        btMainStyle?.setOnClickListener { v -> listener.onClick(v) }
    }

    fun setFindPwdListener(listener: View.OnClickListener) {
        tvBind?.setOnClickListener(listener)
    }

    /**
     * Empty text is ignored, leaving any earlier notice in place; changeHeight does not affect the
     * result.
     */
    fun setNoticeText(text: String, changeHeight: Boolean = false) {
        if (TextUtils.isEmpty(text)) return
        tvNotice?.text = text
        // The line split needs the view's measured width, so it is deferred to the first global
        // layout pass, and the listener removes itself there so the split runs only once.
        tvNotice?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvNotice?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                tvNotice?.text = StringUtils.autoSplitText(tvNotice)
            }
        })
    }

    /**
     * Only has an effect when the captcha field was built, which is the single-password type
     * outside the login flow with email captcha enabled.
     */
    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        val resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A key that is missing yields 0 here, in place of the parsed color.
        val codeShowColor =
            if (resource.containsKey("codeShowColor")) StringUtils.str2Hex(resource["codeShowColor"]).toInt() else 0
        val codeTimeColor =
            if (resource.containsKey("codeTimeColor")) StringUtils.str2Hex(resource["codeTimeColor"]).toInt() else 0
        sendCaptchaInput?.startTiming(codeTimeColor, codeShowColor)
        // Needs the context to be an Activity, or the cast throws.
        Tools.hideKeyboard(context as Activity)
    }

    override fun getContentView(vararg exts: Any?): View {
        // Reads the layout type from the second extra and the login flag from the first; both must
        // be present with those types or the casts throw.
        type = exts[1] as Int
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val llParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llParams.leftMargin = getPx(40)
        llParams.rightMargin = getPx(40)
        llParams.topMargin = getPx(10)
        llParams.bottomMargin = getPx(40)
        ll.layoutParams = llParams
        tvNotice = TextView(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvNotice!!.layoutParams = params
        val resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val noticeColor =
            if (!TextUtils.isEmpty(resource["noticeColor"])) StringUtils.str2Hex(resource["noticeColor"]).toInt() else 0xff666666.toInt()
        tvNotice!!.setTextColor(noticeColor)
        tvNotice!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        ll.addView(tvNotice)
        val isLogin = exts[0] as Boolean
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            val isCaptcha = MDKConfig.getInstance().initConfig.enableEmailCaptcha
            if (isCaptcha && !isLogin) {
                // The captcha field sits above the password field, since it is added to the column
                // first.
                sendCaptchaInput = InputLayout(
                    context,
                    InputLayout.TYPE_CODE,
                    MDKTools.getString("captcha_mail_empty")
                )
                // Assumes InputLayout already carries LinearLayout parameters; a different type
                // would make this cast throw.
                val codeParam = sendCaptchaInput!!.layoutParams as LinearLayout.LayoutParams
                codeParam.topMargin = getPx(20)
                ll.addView(sendCaptchaInput)
                sendCaptchaInput?.tvCode?.setTextColor(-16727041)
                val codeResource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
                // A configured codeShowColor overrides the fixed color set just above.
                if (!TextUtils.isEmpty(codeResource["codeShowColor"])) {
                    sendCaptchaInput?.tvCode?.setTextColor(StringUtils.str2Hex(codeResource["codeShowColor"]).toInt())
                }
                sendCaptchaInput?.tvCode?.isClickable = true
                sendCaptchaInput?.setCodeClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        action?.sendCode()
                    }

                })
            }
        }
        // The single-password type asks for a password, and all other types ask for an email
        // address.
        var hint = MDKTools.getString("input_mi_email")
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            hint = MDKTools.getString("input_password")
        }
        // For example, with type 2 and isLogin false, the field is built as TYPE_PASSWORD, set to
        // a hidden password, then switched to a visible password at the check below; with isLogin
        // true it stays hidden.
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            if (!isLogin) {
                emailInput = InputLayout(context, InputLayout.TYPE_PASSWORD, hint)
            } else {
                emailInput = InputLayout(context, InputLayout.TYPE_NONE, hint)
            }
            emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            try {
                ComboFontManager.createTypeface(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!isLogin) {
                emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
            emailInput?.setMaxLength(50)
        } else {
            emailInput = InputLayout(context, InputLayout.TYPE_NONE, hint)
            emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            emailInput?.setMaxLength(50)
        }
        // Hands the field's current text to the action when the keyboard's editor action fires.
        emailInput?.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView, actionId: Int, event: KeyEvent): Boolean {
                action?.inputFinish(emailInput!!.text)
                return false
            }
        })
        val emailParams = emailInput!!.layoutParams as LinearLayout.LayoutParams
        emailParams.topMargin = getPx(32)
        // The text color is changed only when inputTextColor is configured.
        if (!TextUtils.isEmpty(resource["inputTextColor"]) && emailInput != null) {
            emailInput!!.setTextColor(StringUtils.str2Hex(resource["inputTextColor"]).toInt())
        }
        ll.addView(emailInput)
        btMainStyle = MainStyleButton(context)
        val btParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(getContext(), 78.0f)
        )
        btParams.topMargin = getPx(40)
        btMainStyle?.layoutParams = btParams
        ll.addView(btMainStyle)
        // TYPE_EMAIL and TYPE_EMAIL_DOUBLE_PASSWORD return here, so the forgot-password link below
        // is built only for the single-password type or a code matching none of the three.
        when (type) {
            TYPE_EMAIL -> {
                // Only TYPE_EMAIL fills the notice here; the other types depend on setNoticeText.
                tvNotice!!.text = MDKTools.getString(BindManager.getInstance().notice)
                btMainStyle?.text = MDKTools.getString("next")
                return ll
            }
            TYPE_EMAIL_SINGLE_PASSWORD -> if (isLogin) {
                btMainStyle?.text = MDKTools.getString("bind")
            } else {
                btMainStyle?.text = MDKTools.getString("register_bind")
            }
            TYPE_EMAIL_DOUBLE_PASSWORD -> {
                btMainStyle?.text = MDKTools.getString("bind")
                return ll
            }
        }
        // In the login flow, the forgot-password text follows the button; its clicks are wired by
        // setFindPwdListener.
        if (isLogin) {
            tvBind = TextView(context)
            val tvParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = getPx(20)
            tvBind?.setPadding(padding, padding, padding, padding)
            tvParams.topMargin = getPx(15)
            tvParams.gravity = Gravity.CENTER
            tvBind?.layoutParams = tvParams
            tvBind?.gravity = Gravity.CENTER
            tvBind?.text = MDKTools.getString("forget_pwd")

            tvBind?.setTextColor(-16727041)

            tvBind?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            ll.addView(tvBind)
        }
        // When tvBind was not created, the configured bottomColor has no effect.
        if (!TextUtils.isEmpty(resource["bottomColor"])) {
            tvBind?.setTextColor(StringUtils.str2Hex(resource["bottomColor"]).toInt())
        }
        return ll
    }

    /**
     * Implemented by the owner of the layout, to respond to input finishing and to requests for a
     * captcha mail.
     */
    interface Action {
        /**
         * 输入完成时回调
         */
        fun inputFinish(text: String)

        /**
         * 点击发送验证码
         */
        fun sendCode()
    }

    /**
     * The layout type codes that getContentView takes as its second extra to choose its variant.
     */
    companion object {
        const val TYPE_EMAIL = 1
        const val TYPE_EMAIL_SINGLE_PASSWORD = 2
        const val TYPE_EMAIL_DOUBLE_PASSWORD = 3
    }
}
