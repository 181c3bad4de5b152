/*
 * Builds a real-name verification form inside a SimpleLayout dialog: a notice, a hint row with an
 * icon, an account input, an ID-number input and a finish button. getContentView creates every
 * view and assigns the two lateinit inputs, so realName() and identityCode() work only after it
 * has run. User actions go to one ActionListener: the finish button and the number field's editor
 * action call onVerify, and the header close and back buttons call onClose and onBack. Default
 * colors are set first and then replaced by values from MDKConfig game resources when those keys
 * exist.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import kotlin.math.roundToInt

class ModifyRealNameLayout(context: Context) : SimpleLayout(
    context,
    MDKTools.getString("title_realname"),
    32,
    true,
    0xFF333333.toInt(),
    "sdk/image/common/question.png",
    28,
    28,
    true
) {
    /**
     * Assigned only in getContentView; reading either input earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlNumber: InputLayout

    /**
     * Reads the live field text on each call, so it reflects whatever the user has typed so far.
     */
    fun realName() = mIlAccount.text
    fun identityCode() = mIlNumber.text

    /**
     * Every callback below checks this for null, so with no listener set, clicks and editor
     * actions are silently ignored.
     */
    private var mListener: ActionListener? = null

    /**
     * Given to the finish button as its view id after the button is added to the container.
     */
    private val ID_FINISH = 1

    fun setActionListener(listener: ActionListener?) {
        mListener = listener
    }

    override fun getContentView(): View {
        // The 0x66 alpha makes the black backdrop about 40% opaque, dimming whatever lies behind
        // the dialog.
        setBackgroundColor(Color.parseColor("#66000000"))

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).also {
                it.rightMargin = getPx(40)
                it.leftMargin = getPx(40)
                it.bottomMargin = getPx(40)
            }
        }

        val tvNotice = TextView(context).apply {
            val params =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getPx(Text.SIZE_20).toFloat()
            )
            text = MDKTools.getString("realname_notice")
            setTextColor(0xFF666666.toInt())
            layoutParams = params
            setLineSpacing(1f, 1.1f)
        }
        container.addView(tvNotice)
        // The override has to run after the default gray set above, so a configured noticeColor
        // replaces it and a missing key keeps the gray.
        val res = MDKConfig.getInstance().getCurrentGameResource("all")
        if (res.containsKey("noticeColor")) {
            tvNotice.setTextColor(
                StringUtils.str2Hex(res["noticeColor"]).toInt()
            )
        }
        val notifyLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { params ->
                params.topMargin = getPx(20)
                params.bottomMargin = getPx(10)
            }
        }
        // The layout size and the drawable size both use dp2Px(11), so the icon is drawn at the
        // size of its slot; at density 2.0 both are 22 px.
        val promptImg = ImageView(context).apply {
            val params = LinearLayout.LayoutParams(
                dp2Px(11),
                dp2Px(11)
            ).also { param ->
                param.gravity = Gravity.CENTER_VERTICAL
            }
            layoutParams = params
            scaleType = ImageView.ScaleType.CENTER
            setImageDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIcon("second_real_name_prompt.png"),
                    dp2Px(11),
                    dp2Px(11)
                )
            )
        }
        val promptTv = TextView(context).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { params ->
                params.gravity = Gravity.CENTER_VERTICAL
                params.leftMargin = dp2Px(2)
            }
            // The resource value wins when present; otherwise the hint uses the fixed amber
            // 0xFFFFB71C.
            if (res.containsKey("secondRealNameHintColor")) {
                setTextColor(
                    StringUtils.str2Hex(res["secondRealNameHintColor"]).toInt()
                )
            } else {
                setTextColor(0xFFFFB71C.toInt())
            }

            text = MDKTools.getString("second_real_name_hint")
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getPx(Text.SIZE_20).toFloat()
            )
            layoutParams = params
        }
        notifyLayout.addView(promptImg)
        notifyLayout.addView(promptTv)

        container.addView(notifyLayout)


        mIlAccount = InputLayout(
            context,
            InputLayout.TYPE_NOTICE,
            MDKTools.getString("realname_account"),
            MDKTools.getString("realname_account_notice").replace("\\u3000", "   ")
        )
        mIlAccount.setMaxLength(30)
        setInputGameRes(mIlAccount)
        container.addView(mIlAccount)
        mIlNumber = InputLayout(
            context,
            InputLayout.TYPE_NOTICE,
            MDKTools.getString("realname_number"),
            MDKTools.getString("realname_number_notice")
        )
        (mIlNumber.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
        mIlNumber.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        mIlNumber.setMaxLength(18)
        mIlNumber.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Verification starts from the keyboard only at length 18 or 15. For example, 17
                // characters trigger nothing. Returning false leaves the editor action to the
                // default handling.
                if (mListener != null && (mIlNumber.text.length == 18 || mIlNumber.text.length == 15)) {
                    mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
                }
                return false
            }
        })
        setInputGameRes(mIlNumber)
        container.addView(mIlNumber)

        // The height and top margin are scaled from design values of 78 and 25 through
        // ScreenUtils.getDesignPx rather than through getPx or dp2Px.
        val sbFinish = MainStyleButton(context).apply {
            val paramBtn = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(
                    getContext(), 78f
                )
            ).apply { topMargin = ScreenUtils.getDesignPx(getContext(), 25f) }
            layoutParams = paramBtn
            text = MDKTools.getString("realname_button_finish")
        }
        container.addView(sbFinish)
        sbFinish.id = ID_FINISH
        sbFinish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the editor action, the button sends whatever is typed with no length
                // check, so the listener must validate the input itself.
                if (mListener != null) {
                    mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
                }
            }

        })

        // Close and back are wired only as callbacks, and what they do is left entirely to the
        // listener.
        setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mListener != null) {
                    mListener!!.onClose()
                }
            }
        })

        setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mListener != null) {
                    mListener!!.onBack()
                }
            }
        })

        return container
    }

    /**
     * Looks up a resource map keyed by this class's fully qualified name. A missing map, or an
     * empty or null color string, leaves the InputLayout defaults unchanged.
     */
    private fun setInputGameRes(il: InputLayout) {
        val config = MDKConfig.getInstance()
        val mdkResource = config.getGameResource()[ModifyRealNameLayout::class.java.name]
        if (mdkResource != null) {
            val hintColor = mdkResource["inputHintColor"]
            if (!TextUtils.isEmpty(hintColor))
                il.setHintColor(StringUtils.str2Hex(hintColor).toInt())
            val inputTextColor = mdkResource["inputTextColor"]
            if (!TextUtils.isEmpty(inputTextColor))
                il.setTextColor(StringUtils.str2Hex(inputTextColor).toInt())
        }
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example, 11 dp at
     * density 2.75 gives 30.25, which becomes 30.
     */
    private fun dp2Px(dps: Int): Int {
        //手机屏幕的density
        val scale = resources.displayMetrics.density
        return (dps * scale).roundToInt()
    }

    /**
     * The host implements this to receive the form's results. onVerify gets the account text first
     * and the ID number second, and both may be empty when sent from the button.
     */
    interface ActionListener {
        fun onBack()
        fun onClose()
        fun onVerify(name: String, number: String)
    }
}
