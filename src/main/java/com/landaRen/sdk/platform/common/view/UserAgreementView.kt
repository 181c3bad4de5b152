/*
 * Builds a horizontal row holding a tappable checkbox-style icon and a notice text in which the
 * agreement and privacy labels are clickable links. The icon starts selected and each tap flips
 * it; selected() reads that state. Each link calls the matching method of action, so clicks do
 * nothing until a caller assigns action. Text colour and size come from the config entry for this
 * class, with fixed defaults when a key is absent.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class UserAgreementView(context: Context) : LinearLayout(context) {

    /**
     * Callbacks for taps on the agreement label and the privacy label inside the notice.
     */
    interface Action {
        fun userAgreement()
        fun privacy()
    }

    var icon: ImageView? = null
    var action: Action? = null

    /**
     * icon is set in init, so this follows the toggle state, which starts as true.
     */
    fun selected() = icon?.isSelected ?: false

    init {

        icon = ImageView(context)

        // gravity is set on this same object after it is attached, and the view still uses it
        // because it holds this object, not a copy.
        var layoutParams = LayoutParams(getPx(50), getPx(50))

        icon?.setPadding(getPx(13),getPx(13),getPx(13),getPx(13))
        icon?.setLayoutParams(layoutParams)
        layoutParams.gravity = Gravity.CENTER_VERTICAL

        // The 50-unit box minus 13 units of padding on each side leaves 50 − 2×13 = 24 units,
        // which matches the 24×24 icon size.
        icon?.setImageDrawable(DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(context, Icon.getIconPath(Icon.UA_SELECTED), getPx(24), getPx(24))
            , DrawableUtils.getDrawable(context, Icon.getIconPath(Icon.UA_UNSELECTED), getPx(24), getPx(24))))

        // Each tap flips isSelected, which changes the drawable shown and the value selected()
        // returns.
        icon?.setOnClickListener { icon?.let { icons ->
            icons.isSelected = !icons.isSelected
        } }

        icon?.isSelected = true;

        icon?.let { addView(it) }
        // The template is filled with both labels, and the spans below find their ranges by
        // searching for those same labels in the result.
        val notice: String =
            String.format(
                MDKTools.getString("user_agreement_notice")
                , MDKTools.getString("user_agreement_notice_ua")
                , MDKTools.getString("user_agreement_notice_privacy")
            )
        val spannableString = SpannableString(notice)
        val userAgreementSpan = object : TextClick() {
            override fun onClick(widget: View) {
                action?.userAgreement()
            }
        }
        // The span covers the first occurrence of the label, from its start index to start plus
        // its length. For example, a label of length 4 at index 10 covers 10..13.
        spannableString.setSpan(
            userAgreementSpan, notice.indexOf(MDKTools.getString("user_agreement_notice_ua"))
            , notice.indexOf(MDKTools.getString("user_agreement_notice_ua")) + MDKTools.getString("user_agreement_notice_ua").length
            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacySpan = object : TextClick() {
            override fun onClick(widget: View) {
                action?.privacy()
            }
        }
        spannableString.setSpan(
            privacySpan, notice.indexOf(MDKTools.getString("user_agreement_notice_privacy"))
            , notice.indexOf(MDKTools.getString("user_agreement_notice_privacy")) + MDKTools.getString("user_agreement_notice_privacy").length
            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        var text = TextView(context)
        text.setLayoutParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            setMargins(getPx(13), 0, 0, 0)
        })
        text.setPadding(0, getPx(8), 0, getPx(8))

        // The config lookup is keyed by the runtime class name.
        val config =MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // toInt keeps the low 32 bits, so 0xffcccccc becomes an opaque ARGB grey Int.
        val textColor = if (config.containsKey("textColor")) StringUtils.str2Hex(config["textColor"]) else 0xffcccccc.toLong()
        // The size is in design units and goes through getPx, so it is applied as raw pixels.
        val textSize = if (config.containsKey("textSize"))  MDKTools.string2IntSafely(config["textSize"], Text.SIZE_18) else Text.SIZE_18
        text.setTextColor(textColor.toInt())
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getPx(textSize).toFloat())
        text.setText(spannableString)
        // A transparent highlight hides the background flash when a link is tapped.
        text.highlightColor = resources.getColor(android.R.color.transparent)
        // Without a LinkMovementMethod the ClickableSpans would get no touch events.
        text.movementMethod = LinkMovementMethod.getInstance()
        addView(text)
    }

    /**
     * Converts design units to device pixels and is used for every size in this view.
     */
    private fun getPx(px: Int) = ScreenUtils.getDesignPx(context, px)

    /**
     * Does not call super, so links keep the text colour and only gain an underline.
     */
    abstract class TextClick : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

}
