/*
 * Builds an email verification panel with a title, a message naming the address, a captcha input
 * with a send-code control and countdown, and a confirm button. getContentView creates the
 * InputLayout held in mLlCode, and startTiming later focuses that input and starts its countdown,
 * so it only acts once the view exists. User actions leave through the ActionListener given to
 * setListener: the code control calls onCaptcha, and the confirm button, or an editor action on
 * six characters, calls onEnterGame. Each concrete method, anonymous listeners included, first
 * lets the static m__m hook take the call when it redirects.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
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
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * The email is handed to SimpleLayout as an extra, and getContentView reads its first extra as the
 * address string.
 */
class VerifyEmailLayout(context: Context, email: String, back: Boolean = false) :
    SimpleLayout(context, false, back, ViewGroup.LayoutParams.WRAP_CONTENT, email) {

    companion object {
        // Hot-fix redirect hook, resolved by name at runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun startTiming() {
        m__m?.let {
            // Index 0 names this method to the director; getContentView uses 1 and setListener 2,
            // so each method needs its own index.
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // If getContentView has not yet run, mLlCode is null and these safe calls do nothing.
        mLlCode?.requestFocus()
        val gameResource: Map<String, String> =
            MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // A missing or empty resource key leaves the color at 0, and that 0 is what startTiming
        // passes to the input.
        var textColor = 0
        if (!TextUtils.isEmpty(gameResource["codeShowColor"])) {
            textColor = StringUtils.str2Hex(gameResource["codeShowColor"]).toInt()
        }
        var timeColor = 0
        if (!TextUtils.isEmpty(gameResource["codeTimeColor"])) {
            timeColor = StringUtils.str2Hex(gameResource["codeTimeColor"]).toInt()
        }
        mLlCode?.startTiming(timeColor, textColor)
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        Tools.hideKeyboard(context as Activity)
    }

    override fun getContentView(vararg exts: Any?): View? {
        m__m?.let {
            if (it.isRedirect(1)) {
                return it.invocationDispatch(
                    1,
                    this,
                    exts
                ) as View
            }
        }
        val gameResource: Map<String, String> =
            MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val llParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        llParams.leftMargin = getPx(40)
        llParams.rightMargin = getPx(40)
        llParams.topMargin = getPx(10)
        llParams.bottomMargin = getPx(40)
        ll.layoutParams = llParams
        val tvTitle = TextView(context)
        // -0x99999a is the ARGB value 0xFF666666, an opaque grey used unless "noticeColor" is
        // configured.
        var textColor = -0x99999a
        if (!TextUtils.isEmpty(gameResource["noticeColor"])) {
            textColor = StringUtils.str2Hex(gameResource["noticeColor"]).toInt()
        }
        tvTitle.setTextColor(textColor)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        tvTitle.text = MDKTools.getString("login_bind_mobile_verify_mail")
        ll.addView(tvTitle)
        val tvMessage = TextView(context)
        tvMessage.setTextColor(-0x666667)
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        // The first extra must be a String; an empty extras array or another type throws here.
        val mail = exts[0] as String
        val tipsMailCapture = MDKTools.getString("tips_mail_capture")
        // The template is filled with the address, so the "tips_mail_capture" text needs a
        // matching format specifier.
        tvMessage.text = String.format(tipsMailCapture, mail)
        val mailParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mailParams.setMargins(0, getPx(20), 0, 0)
        tvMessage.layoutParams = mailParams
        ll.addView(tvMessage)
        mLlCode =
            InputLayout(context, InputLayout.TYPE_CODE, MDKTools.getString("captcha_mail_empty"))
        ll.addView(mLlCode)
        // The cast holds only after addView, because LinearLayout then gives the child
        // LinearLayout.LayoutParams.
        val layoutParams = mLlCode?.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 20f)
        // Editing the margin in place does not relayout by itself, so a new layout pass is
        // requested.
        mLlCode?.requestLayout()
        mLlCode?.setCodeClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View) {
                m__m?.let {
                    if (it.isRedirect(0)) {
                        it.invocationDispatch(0, this, v)
                        return
                    }
                }
                mListener?.onCaptcha()
            }
        })
        mLlCode?.setFinishInputListener(object : TextView.OnEditorActionListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                m__m?.let {
                    if (it.isRedirect(0)) {
                        return it.invocationDispatch(
                            0,
                            this,
                            v, actionId, event
                        ) as Boolean
                    }
                }
                // Only input of exactly six characters submits from the keyboard; returning false
                // leaves the editor's default action handling in place.
                if (mLlCode?.text?.length == 6) {
                    mListener?.onEnterGame(mLlCode?.text)
                }
                return false
            }
        })
        mLlCode?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onFinish() {
                m__m?.let {
                    if (it.isRedirect(0)) {
                        it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }
                }
                // When the countdown ends, the send-code control becomes clickable again so a new
                // code can be requested.
                mLlCode?.tvCode?.isClickable = true
            }
        })
        // A fixed default color is set first, and "codeShowColor" replaces it when configured.
        mLlCode?.tvCode?.setTextColor(-0xff3c01)
        if (!TextUtils.isEmpty(gameResource["codeShowColor"])) {
            mLlCode?.tvCode?.setTextColor(StringUtils.str2Hex(gameResource["codeShowColor"]).toInt())
        }
        if (!TextUtils.isEmpty(gameResource["inputTextColor"])) {
            mLlCode?.setTextColor(StringUtils.str2Hex(gameResource["inputTextColor"]).toInt())
        }
        // The code control starts out clickable, so the first code can be requested before any
        // countdown runs.
        mLlCode?.tvCode?.isClickable = true
        val btnSure = MainStyleButton(context)
        val sureParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78f)
        )
        sureParams.topMargin = getPx(40)
        btnSure.layoutParams = sureParams
        btnSure.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View) {
                m__m?.let {
                    if (it.isRedirect(0)) {
                        it.invocationDispatch(0, this, v)
                        return
                    }
                }
                // Unlike the keyboard path, the button submits whatever text is present, with no
                // length check, and the text may be null.
                mListener?.onEnterGame(mLlCode?.text)
            }
        })
        btnSure.setText(MDKTools.getString("verify_finish"))
        ll.addView(btnSure)
        return ll
    }

    /**
     * Set in getContentView; read by startTiming and by the listeners built there.
     */
    private var mLlCode: InputLayout? = null
    private var mListener: ActionListener? = null

    fun setListener(listener: ActionListener) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, listener)
                return
            }
        }
        mListener = listener
    }

    /**
     * Receives the panel's two outcomes: a request for a new code, and the entered captcha.
     */
    interface ActionListener {
        fun onEnterGame(captcha: String?)
        fun onCaptcha()
    }

}
