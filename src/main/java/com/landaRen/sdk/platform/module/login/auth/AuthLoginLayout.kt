/*
 * Builds the authorization login panel: a full-width button with a left icon, an agreement row
 * with a checkbox and two tappable phrases, and an "other login" link, stacked in a vertical
 * LinearLayout that getContentView returns. Every tap except the checkbox toggle is checked
 * against the shared isClickEnable flag and then forwarded to the OnActionListener set by the
 * host. The host can block those taps with disableAllClicks while a request runs. showLoading and
 * stopLoading drive the button's text, animating a trailing "..." with a repeating ValueAnimator.
 * Colors and the agreement text size can be overridden from the "all" entry of the configured game
 * resources, which getContentView loads before any view is built.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.LeftImageButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.TimeClickListener

/**
 * Passes fixed constructor arguments to SimpleLayout; this class supplies the content view and the
 * close handler.
 */
class AuthLoginLayout(context: Context) : SimpleLayout(context, false, -2) {

    /**
     * Callbacks the host implements; each one is invoked only while isClickEnable is true, and
     * authLoginClick receives the checkbox state at the moment of the tap.
     */
    interface OnActionListener {
        // 关闭按钮点击时触发
        fun onClose()
        // 登录密钥登录按钮点击时触发
        fun authLoginClick(isAgreeChecked: Boolean)
        // 登录布局上的【其他方式登录】按钮点击时触发
        fun otherLoginClick()
        // 登录布局上的【用户协议】按钮点击时触发
        fun onUserAgreementClick()
        // 登录布局上的【隐私协议】按钮点击时触发
        fun onUserPrivacyClick()
    }

    /**
     * Style overrides looked up by key (otherWayColor, uaTextColor, textSize); this stays null
     * until getContentView runs, and also when the config has no "all" entry.
     */
    private var gameResource: Map<String, String>? = null
    /**
     * Assigned in initUserAgreementLayout, so setAgreementCheck and isUserAgreementChecked throw
     * if they are called before getContentView has built the view.
     */
    private lateinit var userAgreementCheck: ImageView
    /**
     * Null until createAuthLoginButton runs, so the loading methods change nothing before the
     * content view exists.
     */
    private var authButton: LeftImageButton? = null

    private var listener: OnActionListener? = null
    private var isClickEnable: Boolean = true // 按钮是否允许点击
    /**
     * Holds only the most recently started animation, and that is the one stopLoading cancels.
     */
    private var loadingAnim: ValueAnimator? = null
    fun setAgreementCheck(checkStatus: Boolean) {
        userAgreementCheck.isSelected = checkStatus
    }

    fun isUserAgreementChecked(): Boolean {
        return userAgreementCheck.isSelected
    }

    /**
     * Only flips the flag that each click handler reads; the views stay enabled and still receive
     * taps, and the checkbox keeps toggling.
     */
    fun disableAllClicks() {
        isClickEnable = false
    }

    fun enableAllClicks() {
        isClickEnable = true
    }

    /**
     * When the text ends with "...", the button cycles through showing zero to three of the final
     * dots; any other text is set once without animation.
     */
    fun showLoading(loadingText: String) {
        val dotsStartTag = "..."
        if (loadingText.endsWith(dotsStartTag)) {
            val animText = mutableListOf<Spannable>()
            animText.add(SpannableString(loadingText)) // 动画循环 0
            animText.add(SpannableString(loadingText)) // 动画循环 1
            animText.add(SpannableString(loadingText)) // 动画循环 2
            animText.add(SpannableString(loadingText)) // 动画循环 3

            // 透明色，用于隐藏末尾的点
            val span = ForegroundColorSpan(0x00FFFFFF)
            // For "Loading..." (length 10) this is 7. Frame 0 hides indices 7–9 and shows
            // "Loading", frame 1 hides 8–9, and frame 2 hides 9. Frame 3 has no span and shows all
            // three dots.
            val dotsStartIndex = loadingText.lastIndexOf(dotsStartTag)
            animText[0].setSpan(span, dotsStartIndex, loadingText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            animText[1].setSpan(span, dotsStartIndex + 1, loadingText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            animText[2].setSpan(span, dotsStartIndex + 2, loadingText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 依次显示 0、1、2、3 个点
            loadingAnim = ValueAnimator.ofInt(0, 4).setDuration(1600)
            loadingAnim?.repeatCount = ValueAnimator.INFINITE
            loadingAnim?.addUpdateListener {
                // The end value 4 would overrun the four-frame list, so the modulo folds it back
                // to frame 0.
                val index = (it.animatedValue as Int) % animText.size
                authButton?.setText(animText[index])
            }
            loadingAnim?.start()

        } else {
            authButton?.setText(loadingText)
        }
    }

    /**
     * Stops the dot animation and, if content is non-empty, replaces the button text; with the
     * default empty value the button keeps whichever frame was last shown.
     */
    fun stopLoading(content: String? = "") {
        // Removing the listeners stops the animator from writing any more frames onto the button.
        loadingAnim?.removeAllUpdateListeners()
        loadingAnim?.cancel()
        if (!content.isNullOrEmpty()) {
            authButton?.setText(content)
        }
    }

    fun setActionListener(listener: OnActionListener?) {
        this.listener = listener
    }

    /**
     * Also wires the close button to onClose through the same isClickEnable check.
     */
    override fun getContentView(): View {
        setCloseOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (isClickEnable) {
                    listener?.onClose()
                }
            }
        })
        val config = MDKConfig.getInstance()
        // This must run before the create methods below, because they read gameResource while
        // styling their views.
        gameResource = config.gameResource["all"]
        val loginBg = DrawableUtils.getDrawable(context, Icon.getIconPath("bg.png"),
            ScreenUtils.getLayoutWidth(context), ScreenUtils.getLayoutHeight(context))
        // The existing background is left untouched when the image cannot be loaded.
        if (loginBg != null) {
            parent.background = loginBg
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            layout.setGravity(Gravity.CENTER_HORIZONTAL)
            setMargins(40.px, 0, 40.px, 0)
        }

        // The call order sets the vertical order: auth button, then agreement row, then the
        // other-login link.
        createAuthLoginButton(context, layout)
        initUserAgreementLayout(context, layout)
        createOtherLoginView(context, layout)
        return layout
    }

    // 创建登录密钥登录按钮
    private fun createAuthLoginButton(context: Context, parent: LinearLayout) {
        authButton =  LeftImageButton(context).apply {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 88.px)
            params.setMargins(0, 50.px, 0, 0)
            layoutParams = params
            setText(MDKTools.getString("login_mys_auth"))
            setTextSize(ScreenUtils.getDesignPx(context, Text.SIZE_28))
            setTextStyle(Typeface.BOLD)

            val leftIcon = DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/select_mibbs.png"), 44.px, 44.px)
            // Bounds are taken from the drawable's own minimum size before it is attached as the
            // left compound drawable.
            leftIcon.setBounds(0, 0, leftIcon.minimumWidth, leftIcon.minimumHeight)
            setCompoundDrawables(leftIcon, null, null, null)
            setCompoundDrawablePadding(8.px)
            setGravity(Gravity.CENTER)
            setOnClickListener(object: TimeClickListener() {
                override fun onSingleClick(v: View) {
                    if (isClickEnable) {
                        // The checkbox is read at tap time, so the host decides what to do when
                        // the agreement is unchecked.
                        listener?.authLoginClick(userAgreementCheck.isSelected)
                    }
                }
            })
        }
        parent.addView(authButton)
    }

    // 创建其他登录方式
    private fun createOtherLoginView(context: Context, parent: LinearLayout) {
        val otherLoginView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 36.px, 0, 30.px)
            }
            text = MDKTools.getString("login_other")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.px.toFloat())
            setTextColor(Color.parseColor("#ff00c3ff"))
            // The hard-coded blue stays unless the resources supply a non-empty otherWayColor,
            // which str2Hex turns into the color int.
            if (gameResource != null) {
                val otherWayColor = gameResource?.get("otherWayColor")
                if (!TextUtils.isEmpty(otherWayColor)) {
                    setTextColor(StringUtils.str2Hex(otherWayColor).toInt())
                }
            }
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isClickEnable) {
                        listener?.otherLoginClick()
                    }
                }
            })
        }
        parent.addView(otherLoginView)
    }

    // 协议单选按钮
    private fun initUserAgreementLayout(context: Context, parent: LinearLayout) {
        val userAgreementLayout = LinearLayout(context).apply {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 30.px, 0, 0)
            layoutParams = params
            orientation = LinearLayout.HORIZONTAL
        }
        userAgreementCheck = ImageView(context).also {
            val params = LinearLayout.LayoutParams(40.px, 50.px)
            it.setPadding(-6.px, 13.px, 6.px, 13.px)
            it.layoutParams = params
            params.gravity = Gravity.CENTER_VERTICAL
            it.setImageDrawable(DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/unselected.png"), 24.px, 24.px),
                DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/selected.png"), 24.px, 24.px)))
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This toggle is not checked against isClickEnable, so the agreement can
                    // change while clicks are disabled.
                    it.isSelected = !it.isSelected
                }
            })
            // Each build starts unchecked; callers restore a saved choice with setAgreementCheck
            // afterwards.
            it.isSelected = false
            userAgreementLayout.addView(it)
        }

        val serviceWord = MDKTools.getString("user_agreement_notice_ua")
        val privacyWord = MDKTools.getString("user_agreement_notice_privacy")
        // The template takes the two link words as arguments, and their positions are then found
        // by searching the formatted result.
        val format = String.format(MDKTools.getString("user_agreement_notice"),
            serviceWord, privacyWord)
        val spannable = SpannableString(format)

        val userAgreementClick = object : UserAgreementView.TextClick() {
            override fun onClick(widget: View) {
                if (isClickEnable) {
                    listener?.onUserAgreementClick()
                }
            }
        }
        // indexOf finds the first occurrence, so each word must appear in the formatted text; a
        // missing word gives -1 and an invalid span range.
        spannable.setSpan(userAgreementClick, format.indexOf(serviceWord),
            format.indexOf(serviceWord) + serviceWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val userPrivacyClick = object : UserAgreementView.TextClick() {
            override fun onClick(widget: View) {
                if (isClickEnable) {
                    listener?.onUserPrivacyClick()
                }
            }
        }
        spannable.setSpan(userPrivacyClick, format.indexOf(privacyWord),
            format.indexOf(privacyWord) + privacyWord.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val serviceTextView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            setPadding(0, 8.px, 0, 8.px)
            var textColor: Int = Color.LTGRAY
            // The text is light gray unless the resources provide uaTextColor.
            if (gameResource != null && gameResource!!.containsKey("uaTextColor")) {
                textColor = StringUtils.str2Hex(gameResource!!["uaTextColor"]).toInt()
            }
            setTextColor(textColor)
            var textSize: Int = Text.SIZE_22
            if (gameResource != null && gameResource!!.containsKey("textSize")) {
                // An unparsable textSize falls back to Text.SIZE_22, and the value is converted
                // with .px before it is applied in pixels.
                textSize = MDKTools.string2IntSafely(gameResource!!["textSize"], textSize)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.px.toFloat())
            text = spannable
            // A transparent highlight removes the colored flash on the tapped phrase.
            highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
            // Without a link movement method, the text view would not pass taps on to the spans
            // set above.
            movementMethod = LinkMovementMethod.getInstance()
        }
        userAgreementLayout.addView(serviceTextView)
        parent.addView(userAgreementLayout)
    }
}
