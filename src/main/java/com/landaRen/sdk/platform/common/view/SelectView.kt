/*
 * Builds one selectable account row: a left icon, a column holding the account name above a clock
 * icon and last-login time, and a right-side icon. The constructor builds every child and the
 * background, and places the text column to the right of the left icon. Colours from the per-class
 * resource map override the built-in text colours. The right icon's tap runs whatever `rightUnit`
 * holds at that moment. `setContent` and `changeRightIcon` update the row after it is built.
 */
package com.landaRen.sdk.platform.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager

/**
 * SelectView: 自定义选择器
 * |------------------------------------------|
 * | icon | username                          v |
 * | icon | last login time                   o |
 * |------------------------------------------|
 */
@SuppressLint("ViewConstructor")
class SelectView constructor(
		context: Context,
		private val account: String = "",
		private val lastLoginTime: String = "",
		private val icon: String = Icon.getIconPath(Icon.SELECT_USERNAME),
		private val right: String = Icon.getIconPath(Icon.DELETE),
		val stroke: Boolean = true
) : RelativeLayout(context) {

	companion object {
		/**
		 * Set as the left icon's view id so that `getAccountMsg` can anchor the text column
		 * `RIGHT_OF` it.
		 */
		const val ID_ICON = 1 // icon id
	}

	var ivIcon: ImageView? = null // icon

	var ivRight: ImageView? = null // 右侧图标

	var tvAccount: TextView? = null // 用户名

	var timeText: TextView? = null // 登录时间

	/**
	 * The click listener set in `init` reads this on every tap, so a lambda passed to
	 * `setRightClickListener` after construction still takes effect. The default does nothing.
	 */
	var rightUnit: () -> Unit = {}

	/**
	 * Looked up once, keyed by this class's fully qualified name. `getAccountMsg` checks it for
	 * the optional `account_msg_color` and `time_msg_color` overrides.
	 */
	var resource: Map<String, String> = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

	init {
		// 设置内边距
		setPadding(getPx(21), getPx(16), getPx(12), getPx(16))

		// A nine-patch background is preferred. Only when it cannot be loaded is a white
		// `RoundCorner` built. The two fallback branches differ only in the third argument:
		// `getPx(4)` when `stroke` is true, 0 otherwise.
		val nineDrawable =
			DrawableUtils.getNineDrawable(context, Icon.getIconPath(Icon.SELECT_BG))
		if (nineDrawable != null) {
			setBackgroundDrawable(nineDrawable)
		} else {
			if (stroke) {
				setBackgroundDrawable(
					RoundCorner(
						context,
						Color.WHITE,
						getPx(4),
						getPx(1),
						-0x19191a
					)
				)
			} else {
				setBackgroundDrawable(
					RoundCorner(
						context,
						Color.WHITE,
						0,
						getPx(1),
						-0x19191a
					)
				)
			}
		}
		// 设置icon
		ivIcon = ImageView(context)
		ivIcon?.id = ID_ICON
		ivIcon?.layoutParams = LayoutParams(getPx(50), getPx(50)).apply {
			addRule(CENTER_VERTICAL)
		}
		ivIcon?.setImageDrawable(
			DrawableUtils.getDrawable(
				context,
				icon,
				getPx(50),
				getPx(50)
			)
		)
		addView(ivIcon)

		// The returned column is placed `RIGHT_OF` `ID_ICON`, so the left icon must keep that id.
		addView(getAccountMsg(account, lastLoginTime))

		// 设置右侧选择图标
		ivRight = ImageView(context)
		ivRight?.scaleType = ImageView.ScaleType.CENTER_INSIDE
		ivRight?.layoutParams = LayoutParams(getPx(50), getPx(70)).apply {
			addRule(ALIGN_PARENT_RIGHT)
			addRule(CENTER_VERTICAL)
		}
		val width: Int
		// The up and down arrow icons get width 20 and no click listener. Any other icon, such as
		// the default delete icon, gets width 24 and calls `rightUnit` when tapped.
		if (Icon.getIconPath(Icon.SELECT_DOWN) != right
				&& Icon.getIconPath(Icon.SELECT_UP) != right
		) {
			width = 24
			ivRight?.setOnClickListener {
				rightUnit()
			}
		} else {
			width = 20
		}
		val deleteDrawable = DrawableUtils.getDrawable(
				context,
				Icon.getIconPath(Icon.ACCOUNT_LIST_DELETE),
				getPx(width)
		)
		// `deleteDrawable` is loaded for every row but used only when `right` equals the CLEAR
		// icon path. Otherwise, or if it failed to load, `right` itself is drawn at the same
		// width.
		if (deleteDrawable != null && right == Icon.getIconPath(Icon.CLEAR)) {
			ivRight?.setImageDrawable(deleteDrawable)
		} else {
			ivRight?.setImageDrawable(
					DrawableUtils.getDrawable(
							context,
							right,
							getPx(width)
					)
			)
		}
		addView(ivRight)

		// Applies the font to the whole view tree, including every child added above. Any
		// exception is only logged, and the views keep their default typeface.
		try {
			val typeface = ComboFontManager.createTypeface(context)
			Tools.applyFont(this, MDKConfig.getInstance().fontsPath, typeface)
		} catch (e: Exception) {
			LogUtils.d(e.message)
		}

	}

	// 修改右侧图标,可修改成上下箭头
	fun changeRightIcon(icon: String) {
		// The new drawable is always sized at 20, whatever width `init` chose. The click listener
		// is left unchanged.
		ivRight?.setImageDrawable(
			DrawableUtils.getDrawable(
				context,
				icon,
				getPx(20)
			)
		)
	}

	fun setRightClickListener(listener: () -> Unit) {
		rightUnit = listener
	}

	/**
	 * @param account       用户名
	 * @param lastLoginTime 登录时间
	 */
	private fun getAccountMsg(account: String, lastLoginTime: String): LinearLayout {
		val linearLayout = LinearLayout(context)
		linearLayout.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
			addRule(RelativeLayout.RIGHT_OF, ID_ICON)
		}
		linearLayout.setPadding(getPx(30), 0, 0, 0)
		linearLayout.orientation = LinearLayout.VERTICAL
		// 登录的用户名
		tvAccount = TextView(context)
		tvAccount?.layoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		)
		tvAccount?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
		tvAccount?.setTextColor(-0xcccccd)
		if (resource.containsKey("account_msg_color")) {
			// `str2Hex` parses the configured string, and its result is narrowed to an Int colour.
			tvAccount?.setTextColor(StringUtils.str2Hex(resource["account_msg_color"]).toInt())
		}
		tvAccount?.text = account
		linearLayout.addView(tvAccount)
		val timeLayout = LinearLayout(context)
		timeLayout.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
			.apply {
				setMargins(0, getPx(10), 0, 0)
			}
		linearLayout.addView(timeLayout)
		val imageView = ImageView(context)
		imageView.layoutParams = LinearLayout.LayoutParams(getPx(18), getPx(18)).apply {
			gravity = Gravity.CENTER_VERTICAL
		}
		val timeDrawable = DrawableUtils.getDrawable(
				context,
				Icon.getIconPath(Icon.SELECT_TIME),
				getPx(18),
				getPx(18)
		)
		imageView.setImageDrawable(timeDrawable)
		timeLayout.addView(imageView)
		timeText = TextView(context)
		val layoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		)
		timeText?.layoutParams = layoutParams.apply {
			gravity = Gravity.CENTER_VERTICAL
			setMargins(getPx(8), 0, 0, 0)
		}
		timeText?.text = lastLoginTime
		timeText?.setTextColor(-0x666667)
		// gameResource start
		if (resource.containsKey("account_msg_color")) {
			timeText?.setTextColor(StringUtils.str2Hex(resource["account_msg_color"]).toInt())
		}
		if (resource.containsKey("time_msg_color")) {
			timeText?.setTextColor(StringUtils.str2Hex(resource["time_msg_color"]).toInt())
		}
		// gameResource end
		timeText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_16).toFloat())
		timeLayout.addView(timeText)
		return linearLayout
	}

	/**
	 * Replaces only the left icon and both texts. The constructor properties `account`,
	 * `lastLoginTime` and `icon`, as well as the right icon, keep their original values.
	 */
	fun setContent(account: String, lastLoginTime: String, icon: String) {
		ivIcon?.setImageDrawable(
			DrawableUtils.getDrawable(context, icon, getPx(50), getPx(50))
		)
		tvAccount?.text = account
		timeText?.text = lastLoginTime
	}

	/**
	 * Every size and margin in this view goes through `ScreenUtils.getDesignPx`, so all the
	 * numbers used here are design units rather than raw pixels.
	 */
	private fun getPx(i: Int) = ScreenUtils.getDesignPx(context, i)
}
