/*
 * Shows a full-screen translucent overlay with a centred dialog that asks for a code sent to the
 * account's email or phone before a real-name change goes on. Construction builds the back row and
 * the content column, picks email mode when config.mobile is empty and phone mode otherwise, then
 * hands that mode's Props to configViews to wire texts and listeners. Props bundles one mode's
 * service calls and strings; the switch link rebuilds Props for the other mode and runs
 * configViews again on the same views. Results go back to the hosting Activity: success sets
 * RESULT_OK and finishes, an expired ticket sets RESULT_CANCELED and finishes.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

import kotlin.math.roundToInt

/**
 * The context must be an Activity because several listeners cast it back with `context as
 * Activity`; config supplies mobile, email and entity.account, which drive the mode choice and the
 * hint texts.
 */
class ModifyVerifyLayout(context: Activity, val config: ModifyVerifyActivity.VerifyConfig) : FrameLayout(context) {

    /**
     * Created on first access in contentView; its click listener is replaced by each configViews
     * call.
     */
    private val mEnterGameButton by lazy {
        MainStyleButton(context)
    }

    /**
     * Its text is overwritten on every configViews call to name the current mode and its target
     * address.
     */
    private val mVerifyModeHintView: TextView by lazy {
        ViewUtils.createTextViewSP(
                context,
                12,
                Color.parseColor("#999999"),
                ""
        )
    }

    /**
     * Assigned in contentView, which runs before configViews, so the safe calls in configViews
     * find it set.
     */
    var mCaptchaInput: InputLayout? = null
    /**
     * Stays null unless both mobile and email are non-empty, in which case configViews' safe calls
     * on it do nothing.
     */
    var switchButton: TextView? = null

    init {
        // The translucent backdrop covers the whole screen behind the centred dialog.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#55000000"))

        // Fixed at 310dp wide and centred inside the full-screen backdrop.
        val dialogLayout = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                    dp2Px(310),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            val background = DrawableUtils.getNineDrawable(
                    context,
                    Icon.getIconPath(
                            Icon.BG
                    )
            )
            setBackgroundDrawable(background)
        }
        addView(dialogLayout)
        // The back row is added first so it sits above the content column.
        dialogLayout.addView(backView())
        dialogLayout.addView(contentView())

        // Only a mobile equal to "" selects email mode; every other value, null included, selects
        // phone mode.
        val properties = if (config.mobile == "") {
            constructProps(
                    context = context,
                    type = "email",
                    config = config
            )
        } else {
            constructProps(
                    context = context,
                    type = "phone",
                    config = config
            )
        }

        // Must run after contentView, since it reads mCaptchaInput, switchButton and
        // mVerifyModeHintView.
        configViews(
                props = properties
        )

        // The font is applied to the whole tree once every view exists; a failure is only logged,
        // so the dialog still shows in the default font.
        val fontPath = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                Tools.applyFont(this, fontPath, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Builds the column: static hint, mode hint, code input, confirm button, then the optional
     * switch and other-way links.
     */
    private fun contentView(): View {
        val dialogLayout = LinearLayout(context)
        dialogLayout.orientation = LinearLayout.VERTICAL
        dialogLayout.setPadding(0, 0, 0, dp2Px(10))
        var layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams.leftMargin = dp2Px(20)
        layoutParams.rightMargin = dp2Px(20)
        dialogLayout.layoutParams = layoutParams
        // Keyed by another layout's class name, so code colours are shared with that screen, while
        // shirenEntity is keyed by this class's own name.
        val codeViewEntity = MDKConfig.getInstance().getCurrentGameResource(
                "com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout"
        )
        val shirenEntity = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val verifyHintColor = Color.parseColor("#666666")
        // Falls back to #666666 when noticeHintTextColor is blank; otherwise the configured string
        // is parsed by str2Hex.
        val hintTextColor = if (TextUtils.isEmpty(shirenEntity["noticeHintTextColor"])) verifyHintColor
        else StringUtils.str2Hex(
                shirenEntity["noticeHintTextColor"]
        ).toInt()
        val tvVerifyHint = ViewUtils.createTextViewSP(
                context,
                12,
                hintTextColor,
                MDKTools.getString("second_real_name_verify_hint")
        )
        // The hint only takes the width of its text.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvVerifyHint.layoutParams = layoutParams
        dialogLayout.addView(tvVerifyHint)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, dp2Px(10), 0, 0)
        mVerifyModeHintView.layoutParams = layoutParams
        dialogLayout.addView(mVerifyModeHintView)
        this.mCaptchaInput = InputLayout(context, InputLayout.TYPE_CODE)
        // Default code-button colour, replaced just below when codeShowColor is configured.
        this.mCaptchaInput?.tvCode?.setTextColor(-16727041)
        if (!TextUtils.isEmpty(
                        codeViewEntity["codeShowColor"]
                )
        ) {
            this.mCaptchaInput?.tvCode?.setTextColor(
                    StringUtils.str2Hex(
                            codeViewEntity["codeShowColor"]
                    )
                            .toInt()
            )
        }
        // The margins are set after assignment but on the same params object, so they still take
        // effect.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(39))
        this.mCaptchaInput?.layoutParams = layoutParams
        layoutParams.setMargins(0, dp2Px(16), 0, 0)
        dialogLayout.addView(this.mCaptchaInput)
        mEnterGameButton.setText(MDKTools.getString("ensure"))
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(39))
        mEnterGameButton.layoutParams = layoutParams
        layoutParams.setMargins(0, dp2Px(20), 0, dp2Px(10))
        dialogLayout.addView(mEnterGameButton)
        createVerifyWays(dialogLayout)
        return dialogLayout
    }

    /**
     * Adds nothing when neither switching nor another verify way is available; one option gets a
     * centred link, both get a row with switch on the left and the other way on the right.
     */
    private fun createVerifyWays(parent: LinearLayout) {
        if (hasSwitchVerify() || MDKTools.hasModifyRealNameOtherVerify()) {
            var color: Int = -16727041
            val gameEntity = MDKConfig.getInstance()
                    .getCurrentGameResource("all")
            if (!TextUtils.isEmpty(gameEntity["otherWayColor"])) {
                color = StringUtils.str2Hex(
                        gameEntity["otherWayColor"]
                )
                        .toInt()
            }

            // Only this link's text and click handler are set here; switchButton's text and
            // listener come from configViews.
            var tvOtherVerifyWay: TextView? = null

            when {
                hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify() -> {
                    switchButton = createCenterBtn(color)
                    parent.addView(switchButton)
                }
                !hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify() -> {
                    tvOtherVerifyWay = createCenterBtn(color)
                    parent.addView(tvOtherVerifyWay)
                }
                hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify() -> {
                    val rl = RelativeLayout(context)
                    var layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        setMargins(0, dp2Px(2), 0, dp2Px(2))
                    }
                    rl.layoutParams = layoutParams
                    switchButton = createSideBtn(color, RelativeLayout.ALIGN_PARENT_LEFT).apply { rl.addView(this) }
                    tvOtherVerifyWay = createSideBtn(color, RelativeLayout.ALIGN_PARENT_RIGHT).apply { rl.addView(this) }
                    parent.addView(rl)
                }
            }

            tvOtherVerifyWay?.text = MDKTools.getString("verify_other")
            tvOtherVerifyWay?.setOnClickListener {
                ModifyRealNameService.onOtherVerify(context as Activity)
            }
        }

    }

    /**
     * Returns LinearLayout params, so it suits only direct children of a LinearLayout; the size is
     * 12dp converted to pixels, so it does not follow the system font scale.
     */
    private fun createCenterBtn(color: Int): TextView {
        return TextView(context).apply {
            this.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                this.gravity = Gravity.CENTER_HORIZONTAL
                this.setMargins(0, dp2Px(2), 0, dp2Px(2))
            }
            this.includeFontPadding = true
            this.setPadding(0, dp2Px(8), 0, dp2Px(8))
            this.setTextColor(color)
            this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dp2Px(12).toFloat()
            )
            this.isClickable = true
        }
    }

    /**
     * sideType is a RelativeLayout rule such as ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT.
     */
    private fun createSideBtn(color: Int, sideType: Int): TextView {
        return TextView(context).apply {
            this.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                this.addRule(sideType)
            }
            this.includeFontPadding = true
            this.setPadding(0, dp2Px(8), 0, dp2Px(8))
            this.setTextColor(color)
            this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dp2Px(12).toFloat()
            )
            this.isClickable = true
        }
    }

    /**
     * True only when both mobile and email are non-empty; TextUtils treats null and "" alike as
     * empty.
     */
    private fun hasSwitchVerify(): Boolean {
        return !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)
    }

    /**
     * Runs at construction and again on each switch click, replacing listeners and texts on the
     * same views instead of adding new ones.
     */
    private fun configViews(props: Props) {
        // The code button keeps the clickable state it had (off while counting down) when its
        // listener is replaced below.
        var flag = true

        // Each mode sends its own tracking pair, and it is sent again on every switch.
        if (props.type == "email") {
            MDKTracker.traceRealName(3, 9)
        } else {
            MDKTracker.traceRealName(3, 2)
        }

        mEnterGameButton.setOnClickListener(
                object : OnClickListener {

                    override fun onClick(v: View) {
                        // A missing input view yields an empty captcha, which is still passed on
                        // to the mode's verify call.
                        props.ensureClickListener(mCaptchaInput?.code() ?: "", object : ExpiredVerifyCallback() {

                            // RESULT_OK is reported to the caller before closing.
                            override fun onSuccess() {
                                (context as Activity).setResult(Activity.RESULT_OK)
                                (context as Activity).finish()
                            }

                        })

                    }

                }
        )
        mCaptchaInput?.setInputHint(props.inputLayoutHint)
        val textView = this.mCaptchaInput?.tvCode
        if (textView != null) {
            flag = textView.isClickable
        }
        this.mCaptchaInput?.tvCode?.setOnClickListener(
                object : OnClickListener {

                    override fun onClick(v: View) {
                        props.captchaClickListener(
                                object : ExpiredVerifyCallback() {

                                    // After the send succeeds, a toast confirms it and the
                                    // countdown on the code button starts.
                                    override fun onSuccess() {
                                        Toast.makeText(context, props.captchaSuccessHint, Toast.LENGTH_SHORT).show()
                                        startTime()
                                    }

                                }
                        )
                    }

                }
        )
        // Setting a click listener makes a View clickable, so without this line a button in
        // mid-countdown would become tappable again.
        this.mCaptchaInput?.tvCode?.setClickable(flag)
        this.mVerifyModeHintView.setText(props.verifyModeHint)
        this.switchButton?.setText(props.switchHint)
        this.switchButton?.setOnClickListener(
                object : OnClickListener {

                    override fun onClick(v: View) {
                        // Email mode switches to "mobile"; any other mode switches to "email".
                        // constructProps treats every non-"email" type as phone, so "mobile" gives
                        // phone Props.
                        val type = if (props.type == "email") "mobile" else "email"
                        var callProps = constructProps(
                                context = context as Activity,
                                type = type,
                                config = config
                        )
                        // Re-entering configViews rebinds the confirm, code and switch listeners
                        // for the new mode.
                        configViews(
                                props = callProps
                        )

                    }

                }
        )
    }

    /**
     * Reads the code colours shared with the other verify layout; a blank key yields 0 for that
     * colour.
     */
    internal fun startTime() {
        val verifyCodeEntity = MDKConfig.getInstance()
                .getCurrentGameResource("com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout")
        val color = if (TextUtils.isEmpty(verifyCodeEntity["codeShowColor"])) 0 else {
            StringUtils.str2Hex(
                    verifyCodeEntity["codeShowColor"]
            ).toInt()
        }
        var timeColor = 0
        if (!TextUtils.isEmpty(
                        verifyCodeEntity["codeTimeColor"]
                )
        ) {
            timeColor = StringUtils.str2Hex(verifyCodeEntity["codeTimeColor"]).toInt()
        }
        // The time colour goes first, then the code colour.
        mCaptchaInput?.startTiming(timeColor, color)
    }

    /**
     * A 40dp touch area around a centred 14dp icon; tapping it finishes the Activity without
     * setting a result here.
     */
    private fun backView(): View {
        val back = FrameLayout(context)
        back.layoutParams = LinearLayout.LayoutParams(dp2Px(40), dp2Px(40))
        val imageView = ImageView(context)
        imageView.setImageDrawable(
                DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath(Icon.BACK),
                        dp2Px(14),
                        dp2Px(14)
                )
        )
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.layoutParams = FrameLayout.LayoutParams(
                dp2Px(14),
                dp2Px(14)
        ).apply {
            this.gravity = Gravity.CENTER

        }
        back.addView(imageView)
        back.setOnClickListener(
                object : OnClickListener {

                    override fun onClick(v: View) {
                        (context as Activity).finish()

                    }

                }
        )
        return back
    }

    /**
     * Scales by screen density and rounds to the nearest pixel, e.g. 39dp at density 1.5 gives
     * 58.5, which rounds to 59.
     */
    private fun dp2Px(dps: Int): Int {
        return (dps.toFloat() * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Any type other than "email" builds phone Props; each lambda captures context so later clicks
     * reach ModifyRealNameService with the hosting Activity.
     */
    private fun constructProps(context: Activity, type: String, config: ModifyVerifyActivity.VerifyConfig): Props {
        // The account's email or mobile is appended to the mode hint and, for email, formatted
        // into the send-success message.
        val account = config.entity.account

        return if (type == "email") {
            Props(
                    type = type,
                    captchaClickListener = { callback ->
                        ModifyRealNameService.onSendEmailCaptcha(
                                context = context,
                                captchaCallback = callback
                        )

                    },
                    ensureClickListener = { captcha, ticketExpiredCallback ->
                        ModifyRealNameService.onEmailVerify(
                                context = context,
                                captcha = captcha,
                                callback = ticketExpiredCallback
                        )

                    },
                    verifyModeHint = MDKTools.getString("tips_prefix_verify_email") + account.email,
                    emptyCaptchaHint = MDKTools.getString("captcha_mail_empty"),
                    inputLayoutHint = MDKTools.getString("input_mail_code"),
                    captchaSuccessHint = String.format(
                            MDKTools.getString("send_mail_success"),
                            account.email
                    ),
                    switchHint = MDKTools.getString("verify_phone")
            )
        } else {
            // The phone calls pass null for successCallback, so the VerifyCallback handed in is
            // the only callback given for that request.
            Props(
                    type = type,
                    captchaClickListener = { callback ->
                        ModifyRealNameService.onSendSmsCaptcha(
                                context = context,
                                captchaCallback = callback,
                                successCallback = null
                        )
                    },
                    ensureClickListener = { captcha, ticketExpiredCallback ->
                        ModifyRealNameService.onSmsVerify(
                                context = context,
                                captcha = captcha,
                                successCallback = null,
                                expiredCallback = ticketExpiredCallback
                        )
                    },
                    verifyModeHint = MDKTools.getString("tips_prefix_verify_mobile") + account.mobile,
                    emptyCaptchaHint = MDKTools.getString("captcha_empty"),
                    inputLayoutHint = MDKTools.getString("input_code_number"),
                    captchaSuccessHint = MDKTools.getString("captcha_success"),
                    switchHint = MDKTools.getString("verify_email")
            )
        }
    }

    /**
     * Inner so it can reach the layout's context; subclasses supply onSuccess, while expiry and
     * failure are handled the same for every request.
     */
    abstract inner class ExpiredVerifyCallback : ModifyRealNameService.VerifyCallback {

        override fun onTicketExpired() {
            (context as Activity).also {
                // An expired ticket closes the screen as a cancel.
                it.setResult(Activity.RESULT_CANCELED)
                it.finish()
            }
        }

        /**
         * Does nothing, so a failed send or verify leaves the dialog open for another try.
         */
        override fun onFailed() {}

    }

    /**
     * Holds everything that differs between email and phone modes, letting configViews stay
     * mode-agnostic.
     */
    internal data class Props(

            val type: String,

            val captchaClickListener: (ModifyRealNameService.VerifyCallback) -> Unit,

            val ensureClickListener: (String, ModifyRealNameService.VerifyCallback) -> Unit,

            val verifyModeHint: String,

            val emptyCaptchaHint: String,

            val inputLayoutHint: String,

            val captchaSuccessHint: String,

            val switchHint: String
    )

}
