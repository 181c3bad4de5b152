/*
 * Builds the content of a real-name verification dialog: a notice line, a name field, an ID-number
 * field and a finish button, stacked in a vertical LinearLayout that getContentView returns. Text
 * and hint colours can be overridden from per-game resource maps in MDKConfig. The finish button,
 * the keyboard action on the ID field, and the close and back controls all forward to an
 * ActionListener set through setActionListener. getContentView must run before realName or
 * identityCode, because it is the only place the two input fields are assigned.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import kotlin.math.roundToInt

class ModifyRealPeopleLayout(context: Context) : SimpleLayout(
    context,
    MDKTools.getString("title_realname"),
    32, true, -0xcccccd, "sdk/image/common/question.png", 28, 28, true
) {

  /**
   * Assigned only in getContentView, so reading realName or identityCode earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mIlAccount: InputLayout
  private lateinit var mIlNumber: InputLayout

  private val ID_FINISH = 1

  /**
   * Every callback checks this for null, so user actions made while no listener is set are
   * dropped.
   */
  private var mListener: ActionListener? = null

  fun setActionListener(listener: ActionListener?) {
    mListener = listener
  }

  public override fun getContentView(): View? {
    // The colour is 40% black, so the screen behind the dialog stays dimly visible.
    setBackgroundColor(Color.parseColor("#66000000"))

    val linearLayout = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
        rightMargin = getPx(40)
        leftMargin = getPx(40)
        bottomMargin = getPx(40)
      }
    }

    val txtNotice = TextView(context).apply {
      layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_20).toFloat())
      text = MDKTools.getString("realname_notice")
      setTextColor(0XFF666666.toInt())
      setLineSpacing(1f, 1.1f)
    }
    linearLayout.addView(txtNotice)

    // The noticeColor override runs after the grey default is set, so a configured value replaces
    // it; without the key the grey stays.
    MDKConfig.getInstance().getCurrentGameResource("all").let {
      if (it.containsKey("noticeColor")) {
        txtNotice.setTextColor(StringUtils.str2Hex(it["noticeColor"]).toInt())
      }
    }

    // The replace targets the six-character escaped text backslash-u3000, not the ideographic
    // space character, and turns each occurrence into three spaces.
    mIlAccount = InputLayout(context, InputLayout.TYPE_NOTICE, MDKTools.getString("realname_account"), MDKTools.getString("realname_account_notice").replace("\\u3000", "   "))
    (mIlAccount.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(30)
    mIlAccount.setMaxLength(30)
    setInputGameRes(mIlAccount)
    linearLayout.addView(mIlAccount)

    mIlNumber = InputLayout(context, InputLayout.TYPE_NOTICE, MDKTools.getString("realname_number"), MDKTools.getString("realname_number_notice"))
    (mIlNumber.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
    mIlNumber.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
    // The 18-character cap matches the longest length the keyboard handler below accepts.
    mIlNumber.setMaxLength(18)
    mIlNumber.setFinishInputListener(object : TextView.OnEditorActionListener{
      override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Submit from the keyboard only once the ID number has 18 or 15 characters
        if (mListener != null && (mIlNumber.text.length == 18 || mIlNumber.text.length == 15)) {
          mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
        }
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after a possible onVerify.
        return false
      }

    })
    setInputGameRes(mIlNumber)
    linearLayout.addView(mIlNumber)

    val main = MainStyleButton(context).apply {
      layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f)).apply {
        topMargin = ScreenUtils.getDesignPx(context, 25f)
      }
      setText(MDKTools.getString("realname_button_finish"))
    }
    linearLayout.addView(main)

    main.id = ID_FINISH
    main.setOnClickListener(object : View.OnClickListener{
      override fun onClick(view: View?) {
        if (mListener != null) {
          // Unlike the keyboard path, the button sends any length: with 16 characters typed, Done
          // does nothing but tapping the button still calls onVerify.
          mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
        }
      }
    })

    setCloseOnClickListener(object : View.OnClickListener{
      override fun onClick(view: View?) {
        if (mListener != null) {
          mListener!!.onClose()
        }
      }
    })
    setBackOnClickListener(object : View.OnClickListener{
      override fun onClick(view: View?) {
        if (mListener != null) {
          mListener?.onBack()
        }
      }
    })

    return linearLayout
  }

  fun realName(): String {
    return mIlAccount.text
  }

  fun identityCode(): String {
    return mIlNumber.text
  }

  private fun dp2Px(dps: Int): Int {
    val scale = resources.displayMetrics.density
    return (scale * dps).roundToInt()
  }

  /**
   * Overrides are looked up by this class's fully qualified name; a missing map or an empty key
   * leaves the InputLayout's own colour.
   */
  private fun setInputGameRes(ilCode: InputLayout) {
    val gameResource = MDKConfig.getInstance().gameResource
    gameResource[javaClass.name]?.let {
      if (!TextUtils.isEmpty(it["inputHintColor"])) {
        ilCode.setHintColor(StringUtils.str2Hex(it["inputHintColor"]).toInt())
      }
      if (!TextUtils.isEmpty(it["inputTextColor"])) {
        ilCode.setTextColor(StringUtils.str2Hex(it["inputTextColor"]).toInt())
      }
    }
  }

  /**
   * onVerify receives the raw text of the name and ID fields without trimming.
   */
  interface ActionListener {
    fun onVerify(name: String, number: String)
    fun onBack()
    fun onClose()
  }
}
