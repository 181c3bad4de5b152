/*
 * Builds a payment screen inside a SimpleLayout: a FrameLayout that stacks a summary view
 * (currency and amount, a product row, a divider line and an empty container with id
 * PayActivity.FRAGMENT_ID) over a result view, which starts hidden. getContentView must run before
 * the other public methods, because it assigns the lateinit views they touch. checkResult swaps to
 * the result view, spins the loading icon and starts a countdown on the back button through a
 * main-looper Handler; the three show*Status/showNoResult methods stop both and enable the button
 * at once. Per-game entries from MDKConfig's resource map override the default colors and currency
 * size.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.MarqueeTextView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils

class PayLayout(context: Context, amount: String, private val productName: String,
        private val weChatErrorCallback:
        () -> Unit) : SimpleLayout(
        context, MDKTools.getString("pay"), 32, true, -0xccccce,
        Icon.getIconPath(Icon.PAY_QUESTION), 28, 28, amount, productName) {

    lateinit var pay: View
    lateinit var payResult: View
    lateinit var ivIcon: ImageView
    lateinit var tvResult: TextView
    lateinit var tvNotice: TextView
    lateinit var line: TextView
    lateinit var tvBack: MainStyleButton
    /**
     * Handler on the main looper; its messages carry the remaining seconds in arg1 and all use the
     * id WHAT.
     */
    lateinit var timer: Handler
    lateinit var animation: RotateAnimation

    init {
        // Counts down the seconds on the back button, then makes it clickable
        timer = Handler(Looper.getMainLooper(), Handler.Callback {
            tvBack.setText(String.format(MDKTools.getString("pay_back_game"), String.format(
                    MDKTools.getString("pay_loading_time"), it.arg1.toString())))
            // The post-decrement compares the old value and then stores old minus 1 in arg1, which
            // is the count the next message carries.
            if (it.arg1-- > 0) {
                val msg = Message.obtain(timer, WHAT, it.arg1, 0)
                timer.sendMessageDelayed(msg, 1000)
            } else {
                tvBack.setClickable(true)
                tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
            }
            false
        })

        // Spins a full turn around the view's centre every 500 ms, repeating forever until
        // clearAnimation or cancel stops it.
        animation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 500
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
    }

    /**
     * Expects at least two extras: exts[0] is shown as the amount and exts[1] as the product name.
     * Fewer than two throws IndexOutOfBounds.
     */
    override fun getContentView(vararg exts: Any?): View {
        val layout = FrameLayout(context)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        // Both children fill the same FrameLayout, so the code shows one at a time by toggling
        // visibility.
        pay = createPayView(exts[0].toString(), exts[1].toString()).also { layout.addView(it) }
        payResult = createResultView().also { layout.addView(it) }
        payResult.visibility = View.GONE

        return layout
    }

    /**
     * Switches to the "confirming order" state. The back button stays disabled until the countdown
     * reaches 0.
     */
    fun checkResult() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        // The message is built before the removal, but it is not queued yet, so removeMessages
        // only drops countdowns that are already pending. Without that removal, two countdowns
        // would run on the same label.
        val handleMsg = Message.obtain(timer, WHAT, 3, 0)
        timer.removeMessages(WHAT)
        timer.sendMessage(handleMsg)
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath(
                Icon.PAY_LOADING), getPx(82), getPx(82)))
        ivIcon.startAnimation(animation)
        // Clears any clickable state left by an earlier result, so a repeated check locks the
        // button again.
        tvBack.setClickable(false)
        tvNotice.setText(MDKTools.getString("pay_loading_notice"))
        tvResult.setText(MDKTools.getString("confirm_order"))
    }

    /**
     * Terminal state. It cancels the countdown and the spin before swapping the icon, so no late
     * tick can overwrite the label. It fills the product name into the notice text.
     */
    fun showSuccessStatus() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath(
                Icon.PAY_SUCCESS), getPx(82), getPx(82)))
        tvBack.setClickable(true)
        tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
        tvResult.setText(MDKTools.getString("pay_success"))
        tvNotice.setText(String.format(MDKTools.getString("pay_success_notice"), productName))

    }

    /**
     * Same sequence as showSuccessStatus, with the failure icon and strings.
     */
    fun showFailedStatus() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath(
                Icon.PAY_FAILED), getPx(82), getPx(82)))
        tvBack.setClickable(true)
        tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
        tvResult.setText(MDKTools.getString("pay_failed"))
        tvNotice.setText(String.format(MDKTools.getString("pay_failed_notice"), productName))

    }

    /**
     * Timeout state. It keeps the loading notice text but shows the timeout icon and title.
     */
    fun showNoResult() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath(
                Icon.PAY_TIME_OUT), getPx(82), getPx(82)))
        tvBack.setClickable(true)
        tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
        tvResult.setText(MDKTools.getString("pay_time_out"))
        tvNotice.setText(MDKTools.getString("pay_loading_notice"))
    }

    /**
     * Widens the gap above the divider from getPx(25) to getPx(30). The cast holds because
     * createPayView gave the line LinearLayout.LayoutParams, and requestLayout makes the new
     * margin take effect.
     */
    fun showNoPayWay() {
        val lp = line.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = getPx(30)
        line.requestLayout()
    }

    private fun createPayView(amount: String, productName: String): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        layout.layoutParams = lp

        //第一行
        val money = LinearLayout(context)
        val mlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        mlp.gravity = Gravity.CENTER_HORIZONTAL
        money.layoutParams = mlp
        layout.addView(money)

        // Map of per-game overrides keyed by this class's name. Each lookup below falls back to a
        // default when its key is absent.
        val payColors = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A present but null value falls back to 14. A non-numeric string makes toInt throw. For
        // example, "18" gives an 18sp currency label.
        val currentSize = if (payColors.containsKey("currentSize")) {
            payColors["currentSize"]?.toInt() ?: 14
        } else 14

        val currency = ViewUtils.createTextViewSP(context, currentSize, FONT_COLOR,
                MDKTools.getString("currency"))
        money.addView(currency)
        currency.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        // The leading space separates the amount from the currency symbol, because the two
        // TextViews sit side by side with no margin.
        val moneyView = ViewUtils.createTextViewSP(context, Text.SIZE_42 / 2, FONT_COLOR,
                " $amount")
        val tlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        moneyView.layoutParams = tlp
        moneyView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        money.addView(moneyView)

        // One color is applied to both the currency and the amount, so they always match.
        if (payColors.containsKey("amountColor")) {
            val amountColor = StringUtils.str2Hex(payColors["amountColor"]).toInt()
            currency.setTextColor(amountColor)
            moneyView.setTextColor(amountColor)
        }

        //第二行
        layout.addView(createItem(MDKTools.getString("product_name"), productName, 15))

        // Kept as a field so showNoPayWay can change its top margin later.
        line = TextView(context)
        var lineLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(2))
        lineLp.setMargins(0, getPx(25), 0, 0)
        val color = if (payColors.containsKey("payLineColor")) {
            StringUtils.str2Hex(payColors["payLineColor"]).toInt()
        } else 0xffe6e6e6.toInt()

        line.setBackgroundColor(color)
        line.layoutParams = lineLp
        layout.addView(line)

        layout.addView(FrameLayout(context).apply {
            // No field keeps this empty container, so its id is the only way to reach it.
            id = PayActivity.FRAGMENT_ID
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
        })

        return layout
    }

    private fun createResultView(): View {
        val layout = LinearLayout(context)
        layout.setBackgroundColor(0xFFFFFF)
        layout.orientation = LinearLayout.VERTICAL
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        lp.topMargin = getPx(69)
        lp.bottomMargin = getPx(70)
        layout.layoutParams = lp

        ivIcon = ImageView(context)
        val ilp = LinearLayout.LayoutParams(getPx(82), getPx(82))
        ivIcon.layoutParams = ilp
        // Setting gravity after assigning the params still works, because the view holds this same
        // object and reads it at layout time.
        ilp.gravity = Gravity.CENTER_HORIZONTAL
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath(
                Icon.PAY_LOADING), getPx(82), getPx(82)))
        layout.addView(ivIcon)

        val gamePayResultColor = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

        val resultColor: Int
        if (gamePayResultColor.containsKey("payResultColor")) {
            resultColor = StringUtils.str2Hex(gamePayResultColor["payResultColor"]).toInt()
        } else {
            resultColor = FONT_COLOR
        }

        // Opens with the "confirm order" title, which checkResult sets again on every call.
        tvResult = ViewUtils.createTextViewSP(context, (Text.SIZE_26 / 2), resultColor,
                MDKTools.getString("confirm_order"))
        val rlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        tvResult.layoutParams = rlp
        rlp.gravity = Gravity.CENTER_HORIZONTAL
        rlp.topMargin = getPx(29)
        layout.addView(tvResult)

        val noticeColor: Int
        if (gamePayResultColor.containsKey("noticeColor")) {
            noticeColor = StringUtils.str2Hex(gamePayResultColor["noticeColor"]).toInt()
        } else {
            noticeColor = 0xff999999.toInt()
        }
        tvNotice = ViewUtils.createTextViewSP(context, Text.SIZE_22 / 2, noticeColor,
                MDKTools.getString("pay_loading_notice"))
        val nlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        tvNotice.layoutParams = nlp
        nlp.gravity = Gravity.CENTER_HORIZONTAL
        nlp.topMargin = getPx(19)
        layout.addView(tvNotice)

        // Clicking finishes the hosting SdkActivity. If the context is not an SdkActivity, the
        // click does nothing.
        tvBack = MainStyleButton(context).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (this@PayLayout.context is SdkActivity) {
                        (this@PayLayout.context as SdkActivity).finish()

                        // Fires weChatErrorCallback only when the PayActivity model still needs an
                        // order check and no callback has been recorded. It then sets
                        // isWeChatCallback, so later clicks do not fire it again.
                        if ((this@PayLayout.context as SdkActivity).baseModel is PayActivity && ((this@PayLayout.context as
                                SdkActivity).baseModel as PayActivity).needCheckOrder &&
                                !((this@PayLayout.context as SdkActivity)
                                .baseModel as PayActivity)
                                .isWeChatCallback) {
                            weChatErrorCallback()

                            ((this@PayLayout.context as SdkActivity)
                                    .baseModel as PayActivity)
                                    .isWeChatCallback = true
                        }
                    }
                }
            })
        }
        // Starts disabled. Only the countdown reaching 0 or one of the result states enables it.
        tvBack.setClickable(false)
        val blp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(78))
        tvBack.layoutParams = blp
        // The initial "3" matches the value checkResult seeds into the countdown, so the label
        // does not jump when the countdown starts.
        tvBack.text = String.format(MDKTools.getString("pay_back_game"),
                String.format(MDKTools.getString("pay_loading_time"), "3"))
        blp.topMargin = getPx(90)
        layout.addView(tvBack)
        return layout
    }

    /**
     * Builds one label/value row. The label is pinned left and the value is pinned right at a
     * fixed getPx(400) width, both centred vertically.
     */
    private fun createItem(left: String, right: String, marginTop: Int): View {
        val layout = RelativeLayout(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        lp.setMargins(0, getPx(marginTop), 0, 0)
        val gameConfig = MDKConfig.getInstance().gameConfig
        // Only when the game config's isBh3 flag is set does the row get a rounded background with
        // radius getPx(5).
        if (gameConfig.isBh3) {
            val rad = getPx(5)
            layout.setBackgroundDrawable(RoundCorner(0xff133457.toInt(), rad))
        }
        layout.layoutParams = lp
        layout.setPadding(0, getPx(15), 0, getPx(15))

        val name = ViewUtils.createTextViewSP(context, (Text.SIZE_28 / 2), 0xff999999.toInt(), left)
        val nlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        nlp.addRule(RelativeLayout.CENTER_VERTICAL)
        name.layoutParams = nlp
        layout.addView(name)

        // Single-line marquee text, so a long product name stays on one line within the fixed
        // width instead of wrapping.
        val value = MarqueeTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, (Text.SIZE_28 / 2).toFloat())
            setTextColor(FONT_COLOR)
            setSingleLine()
            text = right
        }

        val vlp = RelativeLayout.LayoutParams(getPx(400), RelativeLayout.LayoutParams.WRAP_CONTENT)
        vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        vlp.addRule(RelativeLayout.CENTER_VERTICAL)
        value.layoutParams = vlp
        layout.addView(value)

        val payColor = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

        // Config colors are applied after the views are built, replacing the gray label and
        // FONT_COLOR value defaults.
        if (payColor.containsKey("productColorLeft")) {
            name.setTextColor(StringUtils.str2Hex(payColor["productColorLeft"]).toInt())
        }

        if (payColor.containsKey("productColor")) {
            value.setTextColor(StringUtils.str2Hex(payColor["productColor"]).toInt())
        }

        return layout
    }

    companion object {

        /**
         * Default dark text color for the amount, the product value and the result title.
         */
        private const val FONT_COLOR = 0xff333333.toInt()

        /**
         * Message id shared by every countdown message, so removeMessages(WHAT) cancels only the
         * countdown.
         */
        const val WHAT = 0x123
    }

    /**
     * Stops queued countdown ticks and the endless spin once the view leaves the window. Otherwise
     * the main looper would keep delivering ticks that update a detached button.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.removeMessages(WHAT)
        animation.cancel()
    }
}
