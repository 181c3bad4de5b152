/*
 * Builds a verification panel that shows a notice, a tip naming the phone to be verified, a code
 * input, an enter-game button and a bottom row of links. The panel is assembled once in
 * getContentView, and all user actions there are sent to three lambda fields that the owner
 * assigns. Colours come from the current game resource map and fall back to fixed values.
 * startTime depends on captchaInput, which exists only after the content has been built.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.other.AccountVerifyActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

/**
 * The extras are passed to SimpleLayout in the order isLeftBtn, type, phone, which is the index
 * order that getContentView reads back from exts.
 */
class AccountVerifyLayout(context: Context, val type: Int, val phone: String, val isLeftBtn: Boolean) : SimpleLayout(context, false, true,
    ScreenUtils.getDesignPx(context, 490f), ScreenUtils.getDesignPx(context, 89f), isLeftBtn, type, phone) {

    /**
     * Stays null until getContentView creates it, so the safe calls in startTime and in the
     * listeners do nothing before then.
     */
    var captchaInput: InputLayout? = null
    /**
     * All three callbacks default to no-ops, so a click that comes before the owner assigns them
     * is dropped silently.
     */
    var switchListener: () -> Unit = {}
    var getCodeListener: () -> Unit = {}
    var enterGameListener: (captcha: String?) -> Unit = {}

    // Built from the constructor extras (isLeftBtn, type, phone), as the fields are not set yet at this point
    override fun getContentView(vararg exts: Any?): View {
        val type = exts[1] as Int
        val phone = exts[2] as String
        val isLeftBtn = exts[0] as Boolean
        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        val rootParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootParams.leftMargin = getPx(40)
        rootParams.rightMargin = getPx(40)
        contentView.layoutParams = rootParams

        // When noticeColor is present, it colours both the first notice and, as a fallback, the
        // phone tip.
        val gameCfgMap =  MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

        val tvTips = ViewUtils.createTextViewSP(context, Text.SIZE_20 / 2,
            if (gameCfgMap.containsKey("noticeColor")) StringUtils.str2Hex(gameCfgMap["noticeColor"]).toInt() else 0xff666666.toInt(), MDKTools.getString("login_verify_notice"))
        val tvTipsParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTips.layoutParams = tvTipsParams
        contentView.addView(tvTips)

        // TYPE_BIND picks the bound-phone wording, and every other type value uses the
        // safety-phone wording. In both cases the phone string is substituted into the format.
        val tips = if (type == AccountVerifyActivity.TYPE_BIND) {
            String.format(MDKTools.getString("login_verify_by_bind_phone"), phone)
        } else {
            String.format(MDKTools.getString("login_verify_by_safety_phone"), phone)
        }
        val colorUnderNotice = if (gameCfgMap.containsKey("noticeColor")) StringUtils.str2Hex(gameCfgMap["noticeColor"]).toInt() else 0xff999999.toInt()
        // Priority for the tip colour is underNoticeHintColor, then noticeColor, then the
        // 0xff999999 default.
        val underNoticeHintColor = if (gameCfgMap.containsKey("underNoticeHintColor")
        ) StringUtils.str2Hex(gameCfgMap["underNoticeHintColor"]).toInt() else colorUnderNotice
        val tvTips2 = ViewUtils.createTextViewSP(
            context, Text.SIZE_20 / 2,
            underNoticeHintColor, tips
        )

        val tips2Params =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tips2Params.setMargins(0, getPx(20), 0, 0)
        tvTips2.layoutParams = tips2Params
        contentView.addView(tvTips2)

        //创建输入框
        captchaInput = InputLayout(context, InputLayout.TYPE_CODE, MDKTools.getString("input_code_number"))

        val stringMap = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

        // A fixed blue is set first and is replaced only when codeShowColor is non-empty.
        captchaInput?.tvCode?.setTextColor(0xff00c3ff.toInt())
        if (!TextUtils.isEmpty(stringMap["inputTextColor"])) {
            captchaInput?.setTextColor(
                StringUtils.str2Hex(
                    stringMap["inputTextColor"]).toInt())
        }
        if (!TextUtils.isEmpty(stringMap["codeShowColor"])) {
            captchaInput?.tvCode?.setTextColor(StringUtils.str2Hex(stringMap["codeShowColor"]).toInt())
        }

        captchaInput?.setFinishInputListener(object :TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard finish action submits the same text as the button. Returning false
                // leaves the action unconsumed, so the default editor handling still runs.
                enterGameListener(captchaInput?.getText())
                return false
            }
        })

        captchaInput?.tvCode?.setOnClickListener(object : TimeClickListener() {

            override fun onSingleClick(v: View?) {
                // Requesting a code is left to the owner, which is expected to call startTime once
                // the request goes out.
                getCodeListener()
            }

        })

        val captchaParams = LinearLayout.LayoutParams(getPx(540), getPx(78))
        captchaInput?.layoutParams = captchaParams
        // The margins change the params object that is already attached, so they still take effect
        // because it is the same reference.
        captchaParams.setMargins(0, getPx(32), 0, 0)
        contentView.addView(captchaInput)

        //进入游戏 按钮

        val enterGameBtn = MainStyleButton(context)
        enterGameBtn.setText(
            MDKTools.getString("enter_game")
        )

        val enterGameBtnParams = LinearLayout.LayoutParams(getPx(540), getPx(78))
        enterGameBtn.layoutParams = enterGameBtnParams
        enterGameBtnParams.setMargins(0, getPx(40), 0, 0)
        enterGameBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the raw input text, which may be null or empty. Any validation is up to
                // the listener.
                enterGameListener(captchaInput?.getText())
            }

        })
        contentView.addView(enterGameBtn)

        //底部分栏布局
        val bottomLayout = createBottom(isLeftBtn, type)
        contentView.addView(bottomLayout)

        val font = ComboFontManager.getFontEntirePath(context)
        // The font is applied to both this layout and the content. A failure is only logged, so
        // the content is still returned without the font.
        if (!TextUtils.isEmpty(font)) {
            try {
                val typeface = ComboFontManager.createTypeface(context)
                Tools.applyFont(this, font, typeface)
                Tools.applyFont(contentView, font, typeface)
            } catch (e:Exception) {
                LogUtils.d(e.message)
            }
        }

        return contentView
    }

    public fun startTime() {
        val stringMap = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // Each colour falls back to 0 when its key is missing or empty, and the two values are
        // passed to startTiming as time colour first, then second-text colour.
        val colorSecondText =
            if (!TextUtils.isEmpty(stringMap["codeShowColor"])) StringUtils.str2Hex(stringMap["codeShowColor"]).toInt() else 0
        val colorTime =
            if (!TextUtils.isEmpty(stringMap["codeTimeColor"])
            ) StringUtils.str2Hex(stringMap["codeTimeColor"]).toInt() else 0
        // Has no effect when called before getContentView, because captchaInput is still null.
        captchaInput?.startTiming(colorTime, colorSecondText)
    }

    private fun createBottom(isLeftBtn: Boolean, type: Int) : View {
        //底部分栏布局
        val bottomLayout = RelativeLayout(context)
        val bottomParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomLayout.layoutParams = bottomParams
        bottomParams.setMargins(0, getPx(15), 0, 0)
        bottomLayout.setPadding(0, getPx(20), 0, getPx(20))

        //切换验证方式
        var switchTv: TextView? = null
        if (isLeftBtn) {
            // The switch label names the other method. A bind-type panel offers the safety phone,
            // and any other type offers the bound phone.
            val switchDesc = if (type == AccountVerifyActivity.TYPE_BIND) MDKTools.getString("login_verify_by_safety") else MDKTools.getString("login_verify_by_bind")
            switchTv = ViewUtils.createTextView(context, getPx(Text.SIZE_22),
                0xff00c3ff.toInt(), switchDesc)
            switchTv?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    switchListener()
                }

            })
            // No layout rules are given to the switch text, so it takes the RelativeLayout default
            // position in the top-left corner.
            bottomLayout.addView(switchTv)
        }

        //遇到问题
        val meetProblemTv = ViewUtils.createTextView(context, getPx(Text.SIZE_22),
            0xff00c3ff.toInt(), MDKTools.getString("meet_problem"))
        val meetProblemParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With a switch link present, the problem link moves to the right edge. Without one, it is
        // centred in the row.
        if (isLeftBtn) {
            meetProblemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            meetProblemParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        meetProblemTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the verification-problem web page in navigation mode, titled with the same
                // meet_problem text.
                WebManager.getInstance().load(MdkDomain.webVerifyProblem,
                    "",null, ExWebView.Type.NAVIGATION, MDKTools.getString("meet_problem"), false)
            }

        })
        meetProblemTv.layoutParams = meetProblemParams
        bottomLayout.addView(meetProblemTv)


        val gameResource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        if (!TextUtils.isEmpty(gameResource["bottomColor"])) {
            val color = StringUtils.str2Hex(gameResource["bottomColor"]).toInt()
            // bottomColor overrides the default blue of both links. The safe call covers the case
            // where isLeftBtn is false and no switch link exists.
            switchTv?.setTextColor(color)
            meetProblemTv.setTextColor(color)
        }
        return bottomLayout
    }
}
