/*
 * Builds the waiting dialog: a transparent FrameLayout holding a centred vertical panel, 310dp
 * wide, with a nine-patch background. The title, a spinning loading icon, a tip line and a
 * countdown line are added to that panel in that order. Every size goes through dp2Px, and the
 * title and tip share one text colour read from the game resource config. During construction the
 * countdown TextView is stored in tvTime, so that refreshTime, the only public method, can rewrite
 * it later. Each method first offers itself to the RuntimeDirector in m__m under its own index,
 * from 0 to 5.
 */
package com.landaRen.sdk.platform.module.shiren

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class WaitResultLayout(context: Context) : FrameLayout(context) {

    companion object {
        //runtime Director
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * createTimeInfo sets this during init; while it is null, refreshTime changes nothing.
     */
    private var tvTime: TextView? = null


    init {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.TRANSPARENT)

        // add bg
        LinearLayout(context).let { bg ->
            FrameLayout.LayoutParams(
                dp2Px(310),
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).let { params ->
                params.gravity = Gravity.CENTER
                bg.layoutParams = params
            }
            bg.orientation = LinearLayout.VERTICAL
            bg.setBackgroundDrawable(
                DrawableUtils.getNineDrawable(
                    context,
                    Icon.getIconPath(Icon.BG)
                )
            )
            addView(bg)

            // falls back to #333333 when the game has no title color
            val titleTextColor = MDKConfig.getInstance()
                .getCurrentGameResource("all")["titleTextColor"].let {
                // TextUtils.isEmpty is true for both null and "", so a null value takes the
                // fallback too; any other value goes through StringUtils.str2Hex and is then
                // narrowed with toInt().
                if (TextUtils.isEmpty(it)) {
                    -0xcccccd
                } else {
                    StringUtils.str2Hex(it).toInt()
                }
            }

            // The panel stacks its children vertically in the order they are added, so this
            // sequence sets the layout from top to bottom.
            createTitle(titleTextColor).run {
                bg.addView(this)
            }
            createLoadingImage().run { bg.addView(this) }
            createLoadingTip(titleTextColor).run { bg.addView(this) }
            createTimeInfo().run { bg.addView(this) }
        }
    }

    fun refreshTime(countDown: Int) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, countDown)
            return
        }

        // The countdown line reuses the real_people_search_result string that the tip also shows,
        // with the seconds in parentheses, so 12 appears as that text followed by " (12)"; this
        // text replaces the real_people_wait_search_result text shown before the first refresh.
        tvTime?.text = "${MDKTools.getString("real_people_search_result")} (${countDown})"
    }

    private fun createTitle(textColor: Int): View {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, textColor) as View
        }

        return ViewUtils.createTextView(
            context,
            dp2Px(16),
            textColor,
            MDKTools.getString("real_people_title")
        ).also { tv ->
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).let { params ->
                params.topMargin = dp2Px(14)
                params.gravity = Gravity.CENTER_HORIZONTAL
                tv.layoutParams = params
            }
        }
    }

    private fun createLoadingImage(): View {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as View
        }

        return ImageView(context).also { view ->
            Icon.getIconPath(Icon.SHIREN_LOADING).let { icon ->
                view.setImageDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        icon,
                        dp2Px(44),
                        dp2Px(44)
                    )
                )
            }.run {
                // The run block's receiver is the Unit result of the let, so it only makes the
                // rotation start after the drawable is set. The rotation turns once about the
                // view's centre every 500 ms at constant speed and restarts without end, which
                // gives two turns per second.
                RotateAnimation(
                    0F, 360F,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5F
                ).let { rotation ->
                    rotation.duration = 500
                    rotation.fillAfter = true
                    rotation.interpolator = LinearInterpolator()
                    rotation.repeatMode = Animation.RESTART
                    rotation.repeatCount = Animation.INFINITE
                    view.startAnimation(rotation)
                }
            }
            // CENTER draws the drawable at its own size without scaling it, and the drawable was
            // requested at 44dp, the same size as this 44dp box.
            view.scaleType = ScaleType.CENTER
            LinearLayout.LayoutParams(dp2Px(44), dp2Px(44)).let { params ->
                params.gravity = Gravity.CENTER_HORIZONTAL
                params.topMargin = dp2Px(32)
                view.layoutParams = params
            }

        }
    }

    private fun createLoadingTip(textColor: Int): View {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            return director.invocationDispatch(3, this, textColor) as View
        }

        return ViewUtils.createTextView(
            context, dp2Px(14),
            textColor,
            MDKTools.getString("real_people_search_result")
        ).also { tv ->
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).let { params ->
                params.topMargin = dp2Px(14)
                params.gravity = Gravity.CENTER_HORIZONTAL
                tv.layoutParams = params
            }
        }
    }

    private fun createTimeInfo(): View? {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as View?
        }

        // Unlike the other builders, this one stores its view in tvTime, which is how refreshTime
        // later finds the countdown line; on the redirected path tvTime is left unset.
        tvTime =
            ViewUtils.createTextView(
                context, dp2Px(12),
                -0x666667,
                MDKTools.getString("real_people_wait_search_result")
            )

        tvTime?.apply {
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).let { params ->
                params.topMargin = dp2Px(66)
                // The panel's height is WRAP_CONTENT, so these 66dp and 33dp margins set the space
                // around the countdown line at the bottom of the panel.
                params.bottomMargin = dp2Px(33)
                params.gravity = Gravity.CENTER_HORIZONTAL
                this.layoutParams = params
            }
        }
        return tvTime
    }

    private fun dp2Px(dps: Int): Int {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, dps) as Int
        }

        // Multiplies by the display density and rounds to the nearest pixel: at density 2.625,
        // 14dp is 36.75 and becomes 37, and 310dp is 813.75 and becomes 814.
        return resources.displayMetrics.density.let {
            (it * dps).roundToInt()
        }
    }
}
