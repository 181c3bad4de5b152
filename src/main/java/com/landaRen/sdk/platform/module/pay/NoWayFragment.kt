/*
 * Builds a vertical column of full-width pay buttons in onCreateView. Alipay, WeChat and Huabei
 * each get a button when found in ways, always in that fixed order, whatever order the array has.
 * Each button passes its way to onPay. setLocked disables the buttons and blocks the callback. The
 * locked flag is kept in a field and reapplied at the end of onCreateView, so a lock set before
 * the view exists still takes effect.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.Text

/**
 * The pane shown after a payment was cancelled: one big button per pay way offered (1 Alipay, 2 WeChat, 3 Huabei), each paying
 * at once with its way. The buttons are locked while an order is being made.
 */
class NoWayFragment : Fragment() {
    /**
     * This stays null until setPayWays is called. onCreateView treats null as an empty array,
     * which gives an empty column.
     */
    private var ways: IntArray? = null
    private var onPay: (Int) -> Unit = {}
    private var locked = false
    private val buttons = ArrayList<View>()

    fun setPayWays(payWays: IntArray?) {
        ways = payWays
    }

    fun setCallback(callback: (Int) -> Unit) {
        onPay = callback
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        // Only buttons already built are touched here; the locked field covers any built later.
        buttons.forEach { it.isEnabled = !locked }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(0, 0, 0, getPx(33))
        // onCreateView can run again for the same fragment. Clearing the list keeps setLocked from
        // acting on views of an old layout.
        buttons.clear()
        val payWays = ways ?: IntArray(0)
        if (payWays.contains(PayActivity.ALI_PAY)) {
            layout.addView(createButton(PayActivity.ALI_PAY, Icon.ALIPAY_WHITE_BG, "pay_ali",
                Icon.ALIPAY_PAY_BTN_BG, Icon.ALIPAY_PAY_BTN_PRESSED_BG))
        }
        if (payWays.contains(PayActivity.WECHAT_PAY)) {
            layout.addView(createButton(PayActivity.WECHAT_PAY, Icon.WECHAT_WHITE_BG, "pay_wechat",
                Icon.WECHAT_PAY_BTN_BG, Icon.WECHAT_PAY_BTN_PRESSED_BG))
        }
        if (payWays.contains(PayActivity.HUA_BEI_PAY)) {
            // Huabei has its own icon but reuses the Alipay button backgrounds.
            layout.addView(createButton(PayActivity.HUA_BEI_PAY, Icon.HUA_BEI_WHITE_BG, "pay_huabei",
                Icon.ALIPAY_PAY_BTN_BG, Icon.ALIPAY_PAY_BTN_PRESSED_BG))
        }
        setLocked(locked)
        return layout
    }

    private fun createButton(way: Int, icon: String, textKey: String, bg: String, pressedBg: String): View {
        val height = getPx(78)
        val button = LinearLayout(activity)
        button.gravity = Gravity.CENTER
        // This is a selector of normal and pressed nine-patch backgrounds, both scaled to the
        // 78-design-pixel button height.
        button.setBackgroundDrawable(DrawableUtils.newSelector(
            DrawableUtils.getNineDrawableForMainStyleButton(activity, Icon.getIconPath(bg), height),
            DrawableUtils.getNineDrawableForMainStyleButton(activity, Icon.getIconPath(pressedBg), height)))
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        lp.topMargin = getPx(30)
        button.layoutParams = lp

        val ivIcon = ImageView(activity)
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(activity, Icon.getIconPath(icon), getPx(38), getPx(38)))
        button.addView(ivIcon, LinearLayout.LayoutParams(getPx(38), getPx(38)))

        val tvText = TextView(activity)
        // The size in sp is half the design size by integer division, so an odd value rounds down.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Text.SIZE_26 / 2).toFloat())
        tvText.setTextColor(Color.WHITE)
        tvText.text = MDKTools.getString(textKey)
        val tlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tlp.leftMargin = getPx(16)
        button.addView(tvText, tlp)

        // The click re-checks locked as well as relying on the disabled state, so no way is sent
        // while locked.
        button.setOnClickListener { if (!locked) onPay(way) }
        buttons.add(button)
        return button
    }

    private fun getPx(px: Int): Int = ScreenUtils.getDesignPx(activity, px)
}
