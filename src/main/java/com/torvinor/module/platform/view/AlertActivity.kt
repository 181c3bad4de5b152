package com.torvinor.module.platform.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.support.base.Text
import org.json.JSONObject

/**
 * Shows the alert ("Common.Alert") from its elements: the notice, the confirm button, and the close
 * button and "no more" check box when they are visible. Each press runs its element.
 */
class AlertActivity : Activity() {
    private lateinit var event: AbstractComboUIEvent<out IUILifecycle>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        event = ReplaceableUIManager.getInterfaceEvent(CommonUIManager.ALERT)
        setContentView(createView())
        (event as? BaseActivityComboUIEvent<*>)?.attachActivity(this)
    }

    private fun createView(): View {
        val root = RelativeLayout(this)
        root.setBackgroundColor(0x66000000)
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(px(40), px(20), px(40), px(40))
        card.background = DrawableUtils.getNineDrawable(this, Icon.getIconPath(Icon.BG_TWO))
            ?: RoundCorner(Color.WHITE, px(8))
        root.addView(card, RelativeLayout.LayoutParams(px(560), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })

        val close = ImageView(this)
        close.setImageDrawable(DrawableUtils.getDrawable(this, Icon.getIconPath(Icon.CLOSE), px(24), px(24)))
        close.visibility = if (element("CloseButton")?.visible == true) View.VISIBLE else View.INVISIBLE
        close.setOnClickListener { press("CloseButton", JSONObject()) }
        card.addView(close, LinearLayout.LayoutParams(px(24), px(24)).apply { gravity = Gravity.END })

        val notice = TextView(this)
        notice.text = element("Notice")?.text
        notice.setTextColor(0xff333333.toInt())
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(Text.SIZE_26).toFloat())
        notice.gravity = Gravity.CENTER
        card.addView(notice, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val checkBox = element("CheckBox")
        if (checkBox?.visible == true) {
            val row = TextView(this)
            row.text = checkBox.text
            row.setTextColor(0xff666666.toInt())
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(Text.SIZE_22).toFloat())
            row.compoundDrawablePadding = px(10)
            row.isSelected = checkBox.isChecked
            row.setCompoundDrawables(DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(this, Icon.getIconPath(Icon.UA_UNSELECTED), px(24), px(24)),
                DrawableUtils.getDrawable(this, Icon.getIconPath(Icon.UA_SELECTED), px(24), px(24))
            ).apply { setBounds(0, 0, px(24), px(24)) }, null, null, null)
            row.setOnClickListener {
                row.isSelected = !row.isSelected
                press("CheckBox", JSONObject().put("checked", row.isSelected))
            }
            card.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = px(30)
            })
        }

        val confirm = MainStyleButton(this)
        confirm.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(78)).apply { topMargin = px(40) }
        confirm.text = element("ConfirmButton")?.text
        confirm.setOnClickListener { press("ConfirmButton", JSONObject()) }
        card.addView(confirm)
        return root
    }

    private fun element(id: String) = event.findElementById("${CommonUIManager.ALERT}.$id")

    private fun press(id: String, param: JSONObject) {
        element(id)?.invocation?.invoke(param, null)
    }

    override fun onBackPressed() {
        if (element("BackButton") != null) press("BackButton", JSONObject()) else event.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (event as? BaseActivityComboUIEvent<*>)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        (event as? BaseActivityComboUIEvent<*>)?.onActivityDestroyed(this)
    }

    private fun px(designPx: Int) = ScreenUtils.getDesignPx(this, designPx)
}
