/*
 * A pay button that switches between an idle "go pay" label and a spinning loading icon. The init
 * block builds a centred row holding a hidden spinner and a text label, prepares an endless
 * rotation, and applies an optional custom font. Callers switch state with showLoading, which
 * starts the spin and disables clicks, and showPay, which stops the spin and re-enables clicks.
 * setLayoutParams picks the button background, based on whether the new params carry a fixed pixel
 * height.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PayLoadingBtn(context: Context) : RelativeLayout(context) {

    /**
     * A full turn about the icon's centre, 500 ms per turn, repeated forever. showLoading starts
     * it and showPay clears it.
     */
    lateinit var animation: RotateAnimation
    lateinit var ivLoading: ImageView
    lateinit var tvNotice: TextView


    companion object {
        // Hot-fix hook: when set, redirected calls are dispatched through it instead of the local body.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (m__m != null && m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, params)
            return
        }

        super.setLayoutParams(params)
        // Only an exact pixel height is positive. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // negative, so they take the else branch.
        val height = params!!.height
        if (height > 0) {
            ComboLog.d("main style button height:$height")
            // With a known height, the BTN and BTN_PRESSED nine-patch images are built for that
            // height and combined into one state selector.
            setBackgroundDrawable(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawableForMainStyleButton(
                    context,
                    Icon.getIconPath(Icon.BTN),
                    height
                ),
                DrawableUtils.getNineDrawableForMainStyleButton(
                    context,
                    Icon.getIconPath(Icon.BTN_PRESSED),
                    height
                )
            ))
        } else {
            // Without a fixed height, the same two images are loaded without being sized to the
            // button.
            setBackgroundDrawable(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, Icon.getIconPath(Icon.BTN)),
                DrawableUtils.getNineDrawable(context, Icon.getIconPath(Icon.BTN_PRESSED))
            ))
        }
    }

    fun showLoading() {
        if (m__m != null && m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        ivLoading.visibility = View.VISIBLE
        tvNotice.text = MDKTools.getString("pay_turn")
        // Taps are ignored while the spinner shows. showPay turns them back on.
        isClickable = false
        // Runs after the icon is made visible, so the rotation is seen from its first frame.
        ivLoading.startAnimation(animation)
    }

    fun showPay() {
        if (m__m != null && m__m?.isRedirect(8) == true) {
            m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY)
            return
        }
        ivLoading.visibility = View.GONE
        // Clearing the animation ends the infinite rotation instead of only hiding the icon that
        // carries it.
        ivLoading.clearAnimation()
        isClickable = true
        tvNotice.text = MDKTools.getString("go_pay")
    }

    init {

        // A pivot of 0.5 on both axes, relative to the view itself, spins the icon around its own
        // centre.
        animation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 500
        // fillAfter keeps the final rotation frame applied between repeats.
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
        isClickable = true

        val container = LinearLayout(context)
        val containerParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The row is centred in the button, whatever size setLayoutParams later gives it.
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        container.layoutParams = containerParams

        // A 36 by 36 design-unit icon, converted to device pixels by getPx.
        ivLoading = ViewUtils.createImageView(
            context,
            Icon.getIconPath(Icon.AUTO_LOGIN_LOADING),
            getPx(36),
            getPx(36)
        )
        val ivLoadingParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        ivLoadingParams.gravity = Gravity.CENTER_VERTICAL
        // The spinner starts hidden, so the button first shows only the "go pay" label.
        ivLoading.visibility = View.GONE
        // A gap of 21 design units separates the spinner from the label.
        ivLoadingParams.rightMargin = getPx(21)
        ivLoading.layoutParams = ivLoadingParams
        container.addView(ivLoading)

        // Opaque white is used unless the game resource supplies bottomColor.
        var textColor = Color.WHITE

        val currentGameResource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        if (currentGameResource.containsKey("bottomColor")) {
            // The bottomColor string is converted by StringUtils.str2Hex and narrowed to an Int
            // colour, replacing the white default.
            textColor = StringUtils.str2Hex(currentGameResource["bottomColor"]).toInt()
        }

        tvNotice = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_26 / 2,
            textColor,
            MDKTools.getString("go_pay")
        )
        val tvNoticeParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvNoticeParams.gravity = Gravity.CENTER_VERTICAL
        tvNotice.layoutParams = tvNoticeParams
        container.addView(tvNotice)

        addView(container)

        // The font is applied only when a fonts path is configured. Any failure is logged and the
        // default typeface stays.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(this, MDKConfig.getInstance().fontsPath, ComboFontManager.createTypeface(getContext()))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }


    /**
     * Converts design units to device pixels through ScreenUtils, for the icon size and margin set
     * in init.
     */
    private fun getPx(value: Int): Int {
        if (m__m != null && m__m?.isRedirect(9) == true) {
            return m__m?.invocationDispatch(9, this, value) as Int
        }
        return ScreenUtils.getDesignPx(context, value)
    }


}
