/*
 * Builds a vertical phone-binding form made of a notice text, a phone input, a verification-code
 * input with a countdown, and a submit button. getContentView creates these views and reads
 * optional colors from the current game resource map. It reads the notice and button text from the
 * varargs handed to SimpleLayout. User actions go to the ActionListener given to setListener:
 * onCaptcha asks for a code and onEnterGame submits. mLlPhone and mLlCode stay null until
 * getContentView runs, so the other methods' ?. calls do nothing before then. Each public method
 * first asks m__m whether to redirect its own index; if so, it hands over the call and returns at
 * once.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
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
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * notice, bottom and buttonText are passed to SimpleLayout as varargs; getContentView reads index
 * 0 as the notice and index 2 as the button text.
 */
class BindPhoneLayout(
    context: Context,
    notice: String = "",
    back: Boolean = false,
    bottom: Boolean = true,
    buttonText: String = ""
) : SimpleLayout(context, false, back, ViewGroup.LayoutParams.WRAP_CONTENT, *arrayOf(notice, bottom, buttonText)) {

    companion object {
        /**
         * Set as the view id of the submit button built in getContentView.
         */
        const val ID_BIND: Int = 1
        const val ID_BIND_EMAIL: Int = 2

        @JvmField
        var m__m: RuntimeDirector? = null
    }

    //-----------------------view-----------------------------
    private var mLlPhone: InputLayout? = null
    /**
     * Holds the countdown state (isOnTime) and the request-code view tvCode that the listeners
     * below enable and disable.
     */
    private var mLlCode: InputLayout? = null

    //-----------------------callback---------------------------
    private var mListener: ActionListener? = null


    /**
     * Focuses the code field, starts its countdown with optional resource colors, and hides the
     * keyboard; context must be an Activity or the cast throws.
     */
    fun startTiming() {
        // Index 0 is this method's redirect slot; when taken, nothing below runs.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        mLlCode?.requestFocus()
        val gameResourceMap = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val codeShowColor =
            if (!TextUtils.isEmpty(gameResourceMap["codeShowColor"]))
                // A missing or empty color entry leaves 0 for InputLayout.startTiming.
                StringUtils.str2Hex(gameResourceMap["codeShowColor"]!!).toInt()
            else
                0
        val codeTimeColor =
            if (!TextUtils.isEmpty(gameResourceMap["codeTimeColor"]))
                StringUtils.str2Hex(gameResourceMap["codeTimeColor"]!!).toInt()
            else
                0
        mLlCode?.startTiming(codeTimeColor, codeShowColor)
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Fills both inputs and moves focus to the code field; code may be null.
     */
    fun setPhoneAndCode(phone: String, code: String?) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, phone, code)
            return
        }
        mLlPhone?.setText(phone)
        mLlCode?.setText(code)
        mLlCode?.requestFocus()
    }

    /**
     * Builds the form in top-to-bottom order: notice, phone, code, button.
     */
    override fun getContentView(vararg exts: Any?): View? {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(2, this, exts) as View?
        }
        val gameResourceMap = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(getPx(40), getPx(10), getPx(40), getPx(40))
        ll.layoutParams = layoutParams
        val notice = TextView(context)
        val textColor = if (!TextUtils.isEmpty(gameResourceMap["noticeColor"])) StringUtils.str2Hex(gameResourceMap["noticeColor"]!!).toInt() else -0x99999a
        notice.setTextColor(textColor)
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        // An empty first vararg falls back to BindManager's notice; either value is looked up
        // through MDKTools.getString.
        notice.text = MDKTools.getString(if (TextUtils.isEmpty(exts[0].toString())) BindManager.instance.notice else exts[0].toString())
        ll.addView(notice)
        mLlPhone = InputLayout(context, InputLayout.TYPE_PHONE, MDKTools.getString("input_phone_number_bind"), 6)
        mLlPhone!!.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Pressing the editor action on an 11-character phone asks for a code, but only
                // when a listener is set and no countdown is running.
                if (v != null && v.text != null && v.text.length == 11 && mListener != null) {
                    if (mLlCode?.isOnTime!! == true) return false
                    if (mListener != null) mListener!!.onCaptcha(mLlPhone?.text)
                }
                return false
            }
        })
        (mLlPhone?.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(24)
        mLlPhone?.setInputListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // While the countdown runs, typing cannot re-enable or recolor the code button.
                if (mLlCode?.isOnTime!!) return
                // For example, 11 characters make the code button clickable, using the
                // codeShowColor override if present. 10 characters grey it out and make it
                // unclickable.
                if (!TextUtils.isEmpty(s) && s.length == 11) {
                    mLlCode?.tvCode?.setTextColor(-0xff3c01)
                    if (!TextUtils.isEmpty(gameResourceMap["codeShowColor"])) mLlCode?.tvCode?.setTextColor(StringUtils.str2Hex(gameResourceMap["codeShowColor"]!!).toInt())
                    mLlCode?.tvCode?.isClickable = true
                } else {
                    mLlCode?.tvCode?.setTextColor(-0x666667)
                    mLlCode?.tvCode?.isClickable = false
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        if (!TextUtils.isEmpty(gameResourceMap["inputTextColor"])) mLlPhone?.setTextColor(StringUtils.str2Hex(gameResourceMap["inputTextColor"]!!).toInt())
        ll.addView(mLlPhone)
        mLlCode = InputLayout(context, InputLayout.TYPE_CODE, MDKTools.getString("input_code_number"))
        ll.addView(mLlCode)
        (mLlCode?.layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getDesignPx(context, 20f)
        mLlCode?.requestLayout()
        mLlCode?.setCodeClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // Sends the phone text without checking its length; the button is only clickable
                // once the phone reaches 11 characters.
                if (mListener != null) mListener!!.onCaptcha(mLlPhone?.text)
            }
        })
        mLlCode?.setFinishInputListener { view, actionId, event ->
            val code = mLlCode?.text
            // The editor action on the code field submits only for exactly 6 characters; "12345"
            // does nothing.
            if (code != null && code.length == 6)
                mListener?.onEnterGame(mLlPhone?.text, mLlCode?.text)
            false
        }
        mLlCode?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            override fun onFinish() {
                // When the countdown ends, the button is made clickable again only if the phone
                // still has 11 characters; its color is not changed here.
                if (!TextUtils.isEmpty(mLlPhone?.text)) {
                    if (mLlPhone?.text != null && mLlPhone?.text!!.length == 11) {
                        mLlCode?.tvCode?.isClickable = true
                    }
                }
            }

        })
        if (!TextUtils.isEmpty(gameResourceMap["inputTextColor"])) mLlCode?.setTextColor(StringUtils.str2Hex(gameResourceMap["inputTextColor"]!!).toInt())
        // The code button starts unclickable until an 11-character phone is typed.
        mLlCode?.tvCode?.isClickable = false
        val bind = MainStyleButton(context)
        bind.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f)).apply {
            topMargin = getPx(40)
        }
        bind.id = ID_BIND
        // Unlike the code field's editor action, this click submits whatever is in both fields,
        // without length checks.
        bind.setOnClickListener {
            if (mListener != null) {
                mListener!!.onEnterGame(mLlPhone?.text, mLlCode?.text)
            }
        }
        // An empty third vararg falls back to the "bind" string.
        bind.text = if (TextUtils.isEmpty(exts[2] as String)) MDKTools.getString("bind") else exts[2] as String
        ll.addView(bind)

        return ll
    }

    /**
     * Until this is called, mListener is null and every user action is ignored.
     */
    fun setListener(listener: ActionListener) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, listener)
            return
        }
        mListener = listener
    }

    interface ActionListener {
        fun onEnterGame(mobile: String?, captcha: String?)
        fun onCaptcha(mobile: String?)
    }

}
