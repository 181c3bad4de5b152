/*
 * Builds a vertical list of payment rows (Alipay, WeChat, Huabei) for the ways in payWays, with
 * dividers between them and a pay button below. The constructor adds rows through createItem,
 * dividers through createLine and the button through createBtn, then picks the first selected row
 * from the saved "pay_way" preference, the entity's aliPayChecked flag and the ways offered. The
 * three nullable checkmark fields are the shared selection state. Row clicks, setAliPay and the
 * initial pick each mark one of them selected, and the button reads them to choose the value it
 * passes to payClick. resetPayState turns the button back from loading after a payment attempt.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

class PayWayLayout(context: Context, payWays: IntArray, payWayEntity: CheckPayWayEntity) : LinearLayout(context) {
    /**
     * Checkmark image of each row, set by createItem when that row is built; it stays null when
     * payWays lacks that way, which is why every selection write uses a safe call.
     */
    var ivWechat: ImageView? = null
    var ivAlipay: ImageView? = null
    var ivHuaBei: ImageView? = null

    lateinit var btnPay: PayLoadingBtn

    /**
     * Receives the selected way constant when the pay button is tapped; the default does nothing,
     * so the owner must assign it for a tap to have any effect.
     */
    var payClick: (payWay: Int) -> Unit = {}

    companion object {
        /**
         * View ids for RelativeLayout rules inside one row; each row is its own RelativeLayout, so
         * the same ids repeat across rows and rules resolve only among siblings.
         */
        const val ID_ICON = 0x01
        const val ID_PAY_TEXT = 0x02
        const val ID_CHECKBOX = 0x03
    }

    init {
        setPadding(0, 0, 0, getPx(33))
        orientation = VERTICAL

        // Stays false unless Alipay is offered, so the entity flag cannot force a selection of an
        // absent row.
        var aliPayChecked = false
        if (payWays.contains(PayActivity.ALI_PAY)) {
            // A non-empty marketing key marks Alipay as recommended; createItem then shows the
            // badge only if there is no marketing text.
            val aliRecommend = !TextUtils.isEmpty(payWayEntity.aliPayMarketingKey)
            aliPayChecked = payWayEntity.aliPayChecked
            addView(
                createItem(
                    Icon.getIconPath(Icon.ALIPAY_BLUE_BG), MDKTools.getString("pay_ali"),
                    recommend = aliRecommend,
                    marketingText = payWayEntity.aliPayMarketingContent
                )
            )
            addView(createLine(true))
        }

        if (payWays.contains(PayActivity.WECHAT_PAY)) {
            addView(createItem(Icon.getIconPath(Icon.WECHAT_GREEN_BG), MDKTools.getString("pay_wechat")))
            addView(createLine(true))
        }
        if (payWays.contains(PayActivity.HUA_BEI_PAY)) {
            addView(createItem(Icon.getIconPath(Icon.HUA_BEI_BLUE_BG), MDKTools.getString("pay_huabei")))
        } else {
            // When no Huabei item is present, this drops the indented divider that followed the
            // last item added, so only the full-width line below separates the list from the
            // button. With no item added there is no divider to drop.
            if (childCount > 0) removeViewAt(childCount - 1)
        }
        addView(createLine())
        addView(createBtn())

        // The last way saved by setAliPay; -1 is handled as Alipay in the checks below.
        var payWay = PreferenceTools.getInt(context, "pay_way")
        if (aliPayChecked) {
            payWay = PayActivity.ALI_PAY
        }
        // A way the server does not offer this time gives way to the first one it offers.
        if (!payWays.contains(if (payWay == -1) PayActivity.ALI_PAY else payWay)) payWay = payWays.firstOrNull() ?: payWay
        // Example: payWays holds WECHAT_PAY and HUA_BEI_PAY and the saved value is -1; -1 maps to
        // ALI_PAY, which is not offered, so payWay becomes WECHAT_PAY and the WeChat row starts
        // selected. With payWays empty, payWay keeps its value and every checkmark is null.
        when (payWay) {
            PayActivity.ALI_PAY, -1 -> {
                ivWechat?.isSelected = false
                ivAlipay?.isSelected = true
                ivHuaBei?.isSelected = false
            }
            PayActivity.WECHAT_PAY -> {
                ivWechat?.isSelected = true
                ivAlipay?.isSelected = false
                ivHuaBei?.isSelected = false
            }
            else -> {
                ivWechat?.isSelected = false
                ivAlipay?.isSelected = false
                ivHuaBei?.isSelected = true
            }
        }
        // The font is applied only when a fonts path is configured; a failure is logged and the
        // layout keeps its default font.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(
                    this,
                    MDKConfig.getInstance().fontsPath,
                    ComboFontManager.createTypeface(context)
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Builds one 88-design-px row: icon at the left, title beside it, an optional badge or
     * marketing text, and a checkmark at the right that is stored into the field matching the
     * icon.
     */
    private fun createItem(
        icon: String,
        text: String,
        recommend: Boolean = false,
        marketingText: String? = ""
    ): View {
        val relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, getPx(88)
        )

        val ivIcon = ImageView(context)
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                icon,
                getPx(38),
                getPx(38)
            )
        )

        val ivLp = RelativeLayout.LayoutParams(getPx(38), getPx(38))
        ivIcon.layoutParams = ivLp
        ivIcon.id = ID_ICON
        ivLp.addRule(RelativeLayout.CENTER_VERTICAL)
        relativeLayout.addView(ivIcon)

        val tvTitle =
            ViewUtils.createTextViewSP(context, Text.SIZE_26 / 2, Color.parseColor("#333333"), text)

        val tvLp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        tvTitle.layoutParams = tvLp
        tvTitle.id = ID_PAY_TEXT
        tvLp.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        tvLp.setMargins(getPx(16), 0, 0, 0)
        tvLp.addRule(RelativeLayout.CENTER_VERTICAL)
        relativeLayout.addView(tvTitle)

        // The image badge appears only when recommended and there is no marketing text; any
        // marketing text is shown instead, whether or not the row is recommended. A missing badge
        // image adds nothing.
        if (recommend && TextUtils.isEmpty(marketingText)) {
            val recommendImg = DrawableUtils.getDrawable(
                context,
                "sdk/image/common/alipay_recommend.png",
                getPx(60),
                getPx(30)
            )
            if (recommendImg != null) {
                val ivRecommend = ImageView(context)
                ivRecommend.setImageDrawable(recommendImg)
                val recommendLp = RelativeLayout.LayoutParams(getPx(60), getPx(30))
                ivRecommend.layoutParams = recommendLp
                recommendLp.addRule(RelativeLayout.RIGHT_OF, ID_PAY_TEXT)
                recommendLp.addRule(RelativeLayout.CENTER_VERTICAL)
                recommendLp.marginStart = getPx(14)
                relativeLayout.addView(ivRecommend)
            }
        } else if (!TextUtils.isEmpty(marketingText)) {
            val tvText = ViewUtils.createTextViewSP(
                context, Text.SIZE_24 / 2, Color.parseColor("#FFB71C"), marketingText
            )
            // Fixed 192 by 28 design px box placed left of the checkmark with a 22 px gap; longer
            // text is cut to one line with an ellipsis. RelativeLayout resolves the LEFT_OF rule
            // even though the checkmark is added later.
            val textLp = RelativeLayout.LayoutParams(getPx(192), getPx(28))
            textLp.addRule(RelativeLayout.LEFT_OF, ID_CHECKBOX)
            textLp.setMargins(0, 0, getPx(22), 0)
            textLp.addRule(RelativeLayout.CENTER_VERTICAL)
            tvText.layoutParams = textLp
            tvText.includeFontPadding = false
            tvText.setSingleLine(true)
            tvText.ellipsize = TextUtils.TruncateAt.END
            tvText.gravity = Gravity.RIGHT
            relativeLayout.addView(tvText)
        }

        val ivSelect = ImageView(context)
        val selectLp = RelativeLayout.LayoutParams(getPx(40), getPx(40))
        selectLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        selectLp.addRule(RelativeLayout.CENTER_VERTICAL)
        ivSelect.layoutParams = selectLp
        ivSelect.id = ID_CHECKBOX
        ivSelect.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath(Icon.PAY_UNSELECTED),
                    getPx(40),
                    getPx(40)
                ),
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath(Icon.PAY_SELECTED),
                    getPx(40),
                    getPx(40)
                ))
        )
        relativeLayout.addView(ivSelect)

        // The row is matched by icon path, so any icon other than the WeChat and Alipay ones fills
        // the Huabei field.
        when {
            icon == Icon.getIconPath(Icon.WECHAT_GREEN_BG) -> {
                ivWechat = ivSelect
            }
            icon == Icon.getIconPath(Icon.ALIPAY_BLUE_BG) -> {
                ivAlipay = ivSelect
            }
            else -> {
                ivHuaBei = ivSelect
            }
        }
        // A row tap only moves the selection; it neither saves the choice to preferences nor calls
        // payClick.
        relativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (icon) {
                    Icon.getIconPath(Icon.WECHAT_GREEN_BG) -> {
                        ivWechat?.isSelected = true
                        ivAlipay?.isSelected = false
                        ivHuaBei?.isSelected = false
                    }
                    Icon.getIconPath(Icon.ALIPAY_BLUE_BG) -> {
                        ivWechat?.isSelected = false
                        ivAlipay?.isSelected = true
                        ivHuaBei?.isSelected = false
                    }
                    else -> {
                        ivWechat?.isSelected = false
                        ivAlipay?.isSelected = false
                        ivHuaBei?.isSelected = true
                    }
                }
            }
        })
        // A per-game "payWayColor" resource overrides the title colour set above.
        val gameResource = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        if (gameResource.containsKey("payWayColor")) {
            tvTitle.setTextColor(StringUtils.str2Hex(gameResource["payWayColor"]).toInt())
        }


        return relativeLayout
    }

    /**
     * Returns a 2-design-px divider, coloured by the "payLineColor" resource when present; indent
     * adds a 55 px left margin.
     */
    private fun createLine(indent: Boolean = false): View {
        val gameResource = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        val line = TextView(context)
        line.setBackgroundColor(
            if (gameResource.containsKey("payLineColor")) StringUtils.str2Hex(gameResource["payLineColor"]).toInt()
            else Color.parseColor("#E6E6E6")
        )
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getPx(2))
        line.layoutParams = layoutParams
        if (indent) {
            layoutParams.setMargins(getPx(55), 0, 0, 0)
        }
        return line
    }

    private fun createBtn(): View {
        // Assigns the lateinit btnPay; the constructor always calls this, so resetPayState can
        // rely on it being set.
        btnPay = PayLoadingBtn(context)

        val btnLp = LayoutParams(
            LayoutParams.MATCH_PARENT, getPx(78)
        )
        btnLp.setMargins(0, getPx(40), 0, 0)
        btnPay.layoutParams = btnLp

        btnPay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Loading is shown before the callback runs; the owner restores the button with
                // resetPayState.
                btnPay.showLoading()
                payClick(
                    when {
                        // Checked in order WeChat, Alipay, then the fallback, so when no checkmark
                        // is selected the button reports HUA_BEI_PAY.
                        ivWechat?.isSelected == true -> {
                            PayActivity.WECHAT_PAY
                        }
                        ivAlipay?.isSelected == true -> {
                            PayActivity.ALI_PAY
                        }
                        else -> {
                            PayActivity.HUA_BEI_PAY
                        }
                    }
                )
            }
        })
        return btnPay
    }

    fun resetPayState() {
        btnPay.showPay()
    }

    /**
     * Selects Alipay and saves it under "pay_way", so a later PayWayLayout starts on Alipay when
     * Alipay is offered.
     */
    fun setAliPay() {
        ivWechat?.isSelected = false
        ivAlipay?.isSelected = true
        ivHuaBei?.isSelected = false
        PreferenceTools.saveInt(context.applicationContext, "pay_way", PayActivity.ALI_PAY)
    }

    /**
     * Converts a design-pixel size into the screen size used for all dimensions in this layout.
     */
    private fun getPx(px: Int): Int = ScreenUtils.getDesignPx(context, px)
}
