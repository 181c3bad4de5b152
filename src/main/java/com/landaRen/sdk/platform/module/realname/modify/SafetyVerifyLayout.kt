/*
 * Shows a dimmed full-screen overlay with a centred card where the user confirms identity with a
 * captcha sent to the account's email or mobile before a real-name change. The init block builds a
 * back button and the content column, then picks a mode: email when config.mobile is an empty
 * string, phone otherwise. constructProps bundles that mode's request callbacks and hint strings
 * into a Props, and configViews wires the buttons and texts from it. When both contacts exist, the
 * switch button builds Props for the other mode and calls configViews again. startTime begins the
 * countdown on the captcha input.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

import kotlin.math.roundToInt

/**
 * The hosting Activity is the context, and the back button and ExpiredVerifyCallback cast
 * getContext() back to Activity to finish it; config supplies the ticket, the account and the
 * contact fields that decide which modes appear.
 */
class SafetyVerifyLayout(context: Activity, val config: SafetyVerifyActivity.VerifyConfig) :
    FrameLayout(context) {

    /**
     * Created in contentView and never cleared afterwards; the captcha button (tvCode) inside it
     * gets its listener in configViews.
     */
    var mCaptchaInput: InputLayout? = null

    /**
     * Stays null unless both mobile and email are present, so every safe call on it does nothing
     * in single-mode setups.
     */
    var switchButton: TextView? = null

    private val enterGameButton: MainStyleButton by lazy { MainStyleButton(context) }

    /**
     * Starts with empty text; configViews fills it with the current mode's verifyModeHint.
     */
    private val mVerifyModeHintView: TextView by lazy {
        ViewUtils.createTextViewSP(
            context,
            12,
            Color.parseColor("#999999"),
            ""
        )
    }

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Translucent black behind the card dims the screen under the overlay.
        setBackgroundColor(
            Color.parseColor("#55000000")
        )
        val contentLayout = LinearLayout(context).apply {
            // The card is a fixed 310 dp wide, e.g. 853 px at density 2.75 after rounding.
            layoutParams = LayoutParams(
                dp2Px(310),
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            setBackgroundDrawable(
                DrawableUtils.getNineDrawable(
                    getContext(),
                    Icon.getIconPath(Icon.BG)
                )
            )
        }
        addView(contentLayout)
        contentLayout.addView(backView())
        contentLayout.addView(contentView())

        // Only an exactly empty mobile selects email; any other value goes to the phone branch.
        // configViews must run after contentView, because switchButton only exists once
        // createVerifyWays has run.
        val props = if (config.mobile == "") {
            constructProps(context, "email", config)
        } else {
            constructProps(context, "phone", config)
        }
        configViews(props)

        // Runs after all child views are added, so they already exist when the font is applied to
        // this layout; an exception is only logged, and the dialog still shows.
        val fontPath = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                Tools.applyFont(
                    this,
                    fontPath,
                    ComboFontManager.createTypeface(context)
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    private fun contentView(): View {
        val contentView = LinearLayout(getContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, dp2Px(10))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                leftMargin = dp2Px(20)
                rightMargin = dp2Px(20)
            }
        }
        // Colours are looked up in two resource maps, one keyed by the AccountVerifyLayout class
        // name and one by this class's own name.
        val accountVerifyResource =
            MDKConfig.getInstance().getCurrentGameResource("com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout")
        val gameResource =
            MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A configured colour string is parsed to hex and truncated to Int; without it the notice
        // falls back to grey.
        val color =
            if (!TextUtils.isEmpty(gameResource["noticeHintTextColor"])) {
                StringUtils.str2Hex(gameResource["noticeHintTextColor"]).toInt()
            } else {
                Color.parseColor("#666666")
            }

        val hintTextView = ViewUtils.createTextViewSP(
            getContext(),
            12,
            color,
            MDKTools.getString("second_real_name_verify_hint")
        )
        val hintParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        hintTextView.layoutParams = hintParams
        contentView.addView(hintTextView)

        val verifyModeLayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        verifyModeLayoutParams.setMargins(0, dp2Px(10), 0, 0)
        mVerifyModeHintView.layoutParams = verifyModeLayoutParams
        contentView.addView(mVerifyModeHintView)
        mCaptchaInput =
            InputLayout(getContext(), InputLayout.TYPE_CODE)
        // Default blue for the captcha button, replaced below if the game resource defines
        // codeShowColor.
        mCaptchaInput?.tvCode?.setTextColor(0xFF00C3FF.toInt())
        if (accountVerifyResource["codeShowColor"]
            .isNullOrEmpty().not()
        ) {
            mCaptchaInput?.tvCode?.setTextColor(StringUtils.str2Hex(accountVerifyResource["codeShowColor"]).toInt())
        }
        val inputLayoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(39))
        // The params object is attached before its margins are set; because the same object is
        // mutated, the 16 dp top margin still applies at layout.
        mCaptchaInput?.layoutParams = inputLayoutParams
        inputLayoutParams.setMargins(
            0,
            dp2Px(16),
            0,
            0
        )

        accountVerifyResource.let {
            if (!it["inputTextColor"].isNullOrEmpty()) {
                mCaptchaInput?.setTextColor(StringUtils.str2Hex(it["inputTextColor"]).toInt())
            }
        }
        contentView.addView(mCaptchaInput)

        enterGameButton.let {
            it.text = MDKTools.getString("ensure")
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(39)).apply {
                setMargins(0, dp2Px(20), 0, dp2Px(10))
            }
            contentView.addView(it)
            // Padding is cleared after the button is added, so its label stays centred in the
            // fixed 39 dp height.
            it.setPadding(0, 0, 0, 0)
        }

        createVerifyWays(contentView)

        return contentView
    }

    private fun createVerifyWays(contentView: LinearLayout) {
        // With no second contact and no other-verify option, no extra row is added at all.
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) return

        var sideBtn: TextView? = null
        var color = 0xFF00C3FF.toInt()
        // Starts from the default blue and keeps it unless the shared "all" resource sets
        // otherWayColor.
        color = MDKConfig.getInstance().getCurrentGameResource("all")
            .let { if (!it["otherWayColor"].isNullOrEmpty()) StringUtils.str2Hex(it["otherWayColor"]).toInt() else color }
        when {
            hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify() -> {
                switchButton = createCenterBtn(color)
                contentView.addView(switchButton)
            }
            !hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify() -> {
                sideBtn = createCenterBtn(color)
                contentView.addView(sideBtn)
            }
            hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify() -> {
                val toolRl = RelativeLayout(getContext())
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(0, dp2Px(2), 0, dp2Px(2))
                    toolRl.layoutParams = params
                    // In the combined row the switch sits at the left edge and the other-way link
                    // at the right.
                    switchButton = createSideBtn(color, RelativeLayout.ALIGN_PARENT_LEFT)
                    toolRl.addView(switchButton)
                    sideBtn = createSideBtn(color, RelativeLayout.ALIGN_PARENT_RIGHT)
                    toolRl.addView(sideBtn)

                    contentView.addView(toolRl)
            }
        }

        // Only the other-way button gets its text and listener here; the switch button's text and
        // listener come from configViews.
        sideBtn?.text = MDKTools.getString("verify_other")
        sideBtn?.setOnClickListener(
            OtherWayClickListener(this@SafetyVerifyLayout)
        )
    }

    private fun createCenterBtn(color: Int): TextView {
        return TextView(getContext()).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER_HORIZONTAL
            params.setMargins(0, dp2Px(2), 0, dp2Px(2))
            layoutParams = params

            includeFontPadding = true
            setPadding(0, dp2Px(8), 0, dp2Px(8))
            setTextColor(color)
            // Text size is given in pixels converted from dp, so it ignores the user's font-scale
            // setting, e.g. 12 dp is 24 px at density 2.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2Px(12).toFloat())

            isClickable = true
        }
    }

    /**
     * Same styling as createCenterBtn, but positioned by a RelativeLayout rule instead of centre
     * gravity.
     */
    private fun createSideBtn(color: Int, alignRule: Int): TextView {
        return TextView(getContext()).apply {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(alignRule)
            layoutParams = params


            includeFontPadding = true
            setPadding(0, dp2Px(8), 0, dp2Px(8))
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2Px(12).toFloat())

            isClickable = true
        }
    }

    /**
     * Switching is offered only when both the mobile and the email are non-empty.
     */
    private fun hasSwitchVerify(): Boolean = !config.mobile.isNullOrEmpty() && !config.email.isNullOrEmpty()

    private fun backView(): View {
        return FrameLayout(getContext()).apply {
            // A 40 dp touch target around a 14 dp centred icon makes the small arrow easier to
            // hit.
            layoutParams = LinearLayout.LayoutParams(dp2Px(40), dp2Px(40))
            val icon = ImageView(getContext()).apply {
                val iconStr = Icon.getIconPath(Icon.BACK)
                setImageDrawable(
                    DrawableUtils.getDrawable(
                        getContext(),
                        iconStr,
                        dp2Px(14),
                        dp2Px(14)
                    )
                )
                scaleType = ImageView.ScaleType.CENTER
                layoutParams = LayoutParams(dp2Px(14), dp2Px(14)).apply {
                    gravity = Gravity.CENTER
                }
            }

            addView(icon)
            // Going back simply finishes the hosting Activity, with no result set here.
            setOnClickListener {
                val activity = getContext() as Activity
                activity.finish()
            }
        }
    }

    private fun configViews(props: Props) {
        // Email mode records trace code (2, 9); any other type records (2, 2). This fires again on
        // every switch.
        if (props.type == "email") {
            MDKTracker.traceRealName(2, 9)
        } else {
            MDKTracker.traceRealName(2, 2)
        }
        // A new listener is installed on each call, so after a switch the confirm button uses the
        // new mode's Props.
        enterGameButton.setOnClickListener (EnterGameClickListener(this, props))

        mCaptchaInput?.setInputHint(props.inputLayoutHint)

        // keep the clickable state the captcha button had before the listener is replaced
        val enabled = mCaptchaInput?.tvCode?.isClickable ?: true
        // Android's setOnClickListener forces a view to be clickable, so the saved state is
        // restored right after. Without this, a switch during a countdown could re-enable sending.
        mCaptchaInput?.tvCode?.setOnClickListener(CaptchaClickListener(this, props))
        mCaptchaInput?.tvCode?.isClickable = enabled

        mVerifyModeHintView.text = props.verifyModeHint
        switchButton?.text = props.switchHint
        switchButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Flips between modes. "mobile" is not "email", so constructProps builds phone
                // Props for it.
                val type = if (props.type == "email") {
                    "mobile"
                } else {
                    "email"
                }
                // Re-entering configViews replaces every listener and text rather than adding to
                // them, so repeated switching keeps a single handler per view.
                configViews(
                    constructProps(
                        getContext() as Activity,
                        type,
                        config
                    )
                )
            }
        })
    }

    fun startTime() {
        val resource =
            MDKConfig.getInstance().getCurrentGameResource("com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout")
        // A missing codeShowColor or codeTimeColor is passed as 0, leaving the fallback to
        // InputLayout.startTiming.
        val codeShowColor = if (!TextUtils.isEmpty(resource["codeShowColor"])) {
            StringUtils.str2Hex(resource["codeShowColor"]).toInt()
        } else {
            0
        }
        val codeTimeColor = if (!TextUtils.isEmpty(resource["codeTimeColor"])) {
            StringUtils.str2Hex(resource["codeTimeColor"]).toInt()
        } else {
            0
        }
        mCaptchaInput?.startTiming(codeTimeColor, codeShowColor)
    }

    private fun dp2Px(dps: Int): Int = (resources.displayMetrics.density * dps).roundToInt()

    private fun constructProps(
        context: Activity,
        type: String,
        config: SafetyVerifyActivity.VerifyConfig
    ): Props {
        val account = config.entity.account
        
        return if (type == "email") {
            // The arguments follow Props' field order: type, send-captcha action, verify action,
            // then mode hint, empty-captcha hint, input hint, success hint and switch label.
            Props(
                type,
                {
                    // Sends the account email and name with the ticket; the callback passed in by
                    // the caller receives the result.
                    ModifyRealNameService.emailCaptcha(
                        config.ticket,
                        config.entity.account.email,
                        config.entity.account.name,
                        it
                    )
                },
                { captcha: String, callback: ModifyRealNameService.VerifyCallback ->
                    ModifyRealNameService.verifyEmailCaptcha(config.ticket, captcha, callback)
                },
                "${MDKTools.getString("tips_prefix_verify_email")}${account.email}",
                MDKTools.getString("captcha_mail_empty"),
                MDKTools.getString("input_mail_code"),
                String.format(MDKTools.getString("send_mail_success"), account.email),
                MDKTools.getString("verify_phone")
            )
        } else {
            Props(
                type,
                {
                    ModifyRealNameService.phoneCaptcha(
                        config.ticket,
                        config.entity.account.mobile,
                        config.entity.account.name,
                        it
                    )
                },
                { captcha: String, callback: ModifyRealNameService.VerifyCallback ->
                    ModifyRealNameService.verifyMobileCaptcha(config.ticket, captcha, callback)
                },
                "${MDKTools.getString("tips_prefix_verify_mobile")}${account.mobile}",
                MDKTools.getString("captcha_empty"),
                MDKTools.getString("input_code_number"),
                MDKTools.getString("captcha_success"),
                MDKTools.getString("verify_email")
            )
        }
    }

    /**
     * Gives every verify callback the same ticket-expiry handling: the Activity returns
     * RESULT_CANCELED and closes. onFailed does nothing by default, so subclasses only implement
     * what they need.
     */
    abstract inner class ExpiredVerifyCallback :
        ModifyRealNameService.VerifyCallback {
        override fun onTicketExpired() {
            val activity = getContext() as Activity
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }

        override fun onFailed() {}
    }

    /**
     * One mode's complete behaviour: the two network actions plus every user-facing string that
     * differs between email and phone.
     */
    internal data class Props(
        val type: String,
        val captchaClickListener: ((ModifyRealNameService.VerifyCallback) -> Unit),
        val ensureClickListener: ((captcha:String, callback:ModifyRealNameService.VerifyCallback) -> Unit),
        val verifyModeHint: String,
        val emptyCaptchaHint: String,
        val inputLayoutHint: String,
        val captchaSuccessHint: String,
        val switchHint: String
    )
}
