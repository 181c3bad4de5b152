/*
 * Builds the content of a real-person verification panel: an explanatory notice, a rule link, a
 * box showing the name and ID values, an agreement checkbox with three linked labels, a start
 * button and a decline link. getContentView assembles the view tree and hands the name/ID box to
 * createRealNameArea (which calls createRealNameItem per row) and the checkbox row to
 * createAgreementItem. Every click is forwarded to the ActionListener stored by setActionListener,
 * which is read at click time, so it may be set before or after the views exist. getContentView
 * must run before isAgreementChecked is called, and before updateUserInfo can change anything on
 * screen. Colors come from MDKConfig resources, with fixed fallbacks when a key is empty.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import kotlin.math.roundToInt

/**
 * Hands SimpleLayout a title string, sizes, an icon path, flags and the name/id/isModify values;
 * the body of the panel is produced by getContentView below.
 */
class FaceVerifyLayout(context: Context, name: String, id: String, isModify: Boolean = false) :
        SimpleLayout(
                context, MDKTools.getString("real_people_title"), 32, true, -0xcccccd,
                "sdk/image/common/question.png", 28, 28, true, name, id, isModify
        ) {

    /**
     * Methods of this class use indices 0 to 7 in declaration order: setActionListener 0 through
     * createAgreementItem 7. When the director is set and isRedirect(index) is true, the method
     * hands its arguments to invocationDispatch and returns that result instead of running its own
     * body. Each anonymous listener and span below carries its own m__m field with separate
     * indices.
     */
    companion object {
        // hotfix patch hook
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Read only when a click happens; while it is null, every click handler does nothing.
     */
    private var mListener: ActionListener? = null
    /**
     * Assigned by createRealNameArea; null until then, so updateUserInfo has no effect before the
     * layout is built.
     */
    private var tvUserName: TextView? = null
    private var tvUserID: TextView? = null
    /**
     * Assigned in createAgreementItem. Reading it earlier, for example through isAgreementChecked,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var agreeCheck: ImageView

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    fun setActionListener(listener: ActionListener?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, listener)
            return
        }
        mListener = listener
    }


    /**
     * Reflects the toggle state kept on the ImageView by its click handler, which is false right
     * after creation.
     */
    fun isAgreementChecked(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as Boolean
        }
        return agreeCheck.isSelected
    }

    fun updateUserInfo(userName: String, userID: String) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, userName, userID)
            return
        }
        // Both values must be non-empty; if either is null or empty, neither view changes, so one
        // field cannot be cleared or updated on its own.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userID)) {
            tvUserName?.text = userName
            tvUserID?.text = userID
        }
    }

    /**
     * Builds the vertical panel in display order: notice, rule link, name/ID box, agreement row,
     * start button, decline link. It then wires the close and back handlers and returns the column
     * for SimpleLayout to host.
     */
    override fun getContentView(vararg exts: Any): View {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            return director.invocationDispatch(3, this, exts) as View
        }

        setBackgroundColor(Color.parseColor("#66000000"))
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.leftMargin = getPx(30)
        lp.rightMargin = getPx(30)
        lp.bottomMargin = getPx(30)
        ll.layoutParams = lp

        // Expects exts to hold name, id and isModify in that order with those types; a shorter
        // array or a different type throws at these casts.
        val name = exts[0] as String
        val id = exts[1] as String
        val isModify = exts[2] as Boolean

        val currConfig = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A config value that is present but empty counts as missing, so the fixed fallback color
        // is used; str2Hex is called only on non-empty text.
        val tvColor = if (!TextUtils.isEmpty(currConfig["tvColor"])) StringUtils.str2Hex(currConfig["tvColor"]) .toInt()  else  -0xff3c01
        val textColor = if (!TextUtils.isEmpty(currConfig["textColor"])) StringUtils.str2Hex(currConfig["textColor"]) .toInt() else -0x333334

        // real people title tip
        val tvTitle = TextView(context)
        val tvTitleLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTitleLp.leftMargin = getPx(10)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvTitle.text = MDKTools.getString("real_people_message")
        tvTitle.setTextColor(-0x99999a)
        tvTitle.layoutParams = tvTitleLp
        tvTitle.setLineSpacing(1f, 1.1f)
        ll.addView(tvTitle)

        // The notice color can be overridden from the "all" resource set. Unlike the per-class
        // lookups above, this check tests only that the key exists, not that its value is
        // non-empty.
        val globalConfig = MDKConfig.getInstance().getCurrentGameResource("all")
        if (globalConfig.containsKey("noticeColor")) {
            tvTitle.setTextColor(StringUtils.str2Hex(globalConfig["noticeColor"]) .toInt() )
        }

        val tvAntiAddiction = TextView(context)
        val tvAddictionLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvAddictionLp.leftMargin = getPx(10)
        tvAddictionLp.topMargin = getPx(6)
        tvAntiAddiction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvAntiAddiction.text = MDKTools.getString("real_people_anti_addiction_rule_click")
        tvAntiAddiction.gravity = Gravity.LEFT
        // Assigning flags replaces every other paint flag on this view instead of adding the
        // underline to them.
        tvAntiAddiction.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvAntiAddiction.setTextColor(tvColor)
        tvAntiAddiction.layoutParams = tvAddictionLp
        ll.addView(tvAntiAddiction)

        // The rule link only forwards to onShowRule and changes no state here.
        tvAntiAddiction.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                mListener?.onShowRule()
            }
        })

        // real people name area
        createRealNameArea(ll, isModify, name, id, tvColor)

        // protocol
        createAgreementItem(ll, textColor)

        val btn = MainStyleButton(context)
        // Fixed height of getPx(78) with full width minus 10-unit side margins, matching the inset
        // of the name box and the agreement row.
        val btnLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(78))
        btnLp.leftMargin = getPx(10)
        btnLp.rightMargin = getPx(10)
        btnLp.topMargin = getPx(40)
        btn.layoutParams = btnLp
        btn.text = MDKTools.getString("real_people_start_verify")
        ll.addView(btn)

        // Forwards empty strings for both arguments and reads neither the name nor the ID view.
        // The checkbox state is not consulted here, but the listener can query isAgreementChecked.
        btn.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                mListener?.onVerify("", "")
            }
        })

        val notVerify = TextView(context)
        val notVerifyLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        notVerify.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        notVerify.text = MDKTools.getString("real_people_not_verify")
        notVerify.setTextColor(tvColor)
        notVerifyLp.leftMargin = getPx(10)
        notVerifyLp.rightMargin = getPx(10)
        notVerifyLp.topMargin = getPx(30)
        // Centered horizontally inside the vertical column, while the other rows keep left
        // alignment.
        notVerifyLp.gravity = Gravity.CENTER_HORIZONTAL
        notVerify.layoutParams = notVerifyLp
        ll.addView(notVerify)

        notVerify.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                mListener?.onCancel()
            }
        })

        // The handler registered through setCloseOnClickListener calls onHelp, not onCancel;
        // onCancel comes only from the decline link above.
        setCloseOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                mListener?.onHelp()
            }
        })
        // Forwards to onBack when a listener is set.
        setBackOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                if (mListener != null) {
                    mListener?.onBack()
                }
            }
        })
        return ll
    }

    /**
     * Scales dp by the display density and rounds to the nearest pixel, e.g. 30 dp at density 1.5
     * gives 45 px.
     */
    private fun dp2Px(dps: Int): Int {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            return director.invocationDispatch(4, this, dps) as Int
        }
        val res = resources
        val scale = res.displayMetrics.density
        return (dps * scale).roundToInt()
    }

    /**
     * Adds a padded, colored RelativeLayout to parent. It holds an optional modify link on the
     * right and a column of two key/value rows, and it stores the value views in tvUserName and
     * tvUserID.
     */
    private fun createRealNameArea(
            parent: LinearLayout,
            isModify: Boolean,
            userName: String,
            userID: String,
            tvColor: Int
    ) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, parent, isModify, userName, userID, tvColor)
            return
        }

        val currConfig = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // Each color falls back to a fixed value when its key is empty. btnColor instead falls
        // back to tvColor, so the modify link matches the rule link unless btnColor is configured.
        val bgColor = if (!TextUtils.isEmpty(currConfig["bgColor"])) StringUtils.str2Hex(currConfig["bgColor"]) .toInt() else  -0x60607
        val keyColor = if (!TextUtils.isEmpty(currConfig["keyColor"])) StringUtils.str2Hex(currConfig["keyColor"]) .toInt() else  -0x99999a
        val valueColor = if (!TextUtils.isEmpty(currConfig["valueColor"])) StringUtils.str2Hex(currConfig["valueColor"]) .toInt()  else  -0xcccccd
        val btnColor = if (!TextUtils.isEmpty(currConfig["btnColor"])) StringUtils.str2Hex(currConfig["btnColor"]) .toInt() else tvColor

        val areaLayout = RelativeLayout(context)
        val areaLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        areaLp.leftMargin = getPx(10)
        areaLp.rightMargin = getPx(10)
        areaLp.topMargin = getPx(30)
        areaLayout.layoutParams = areaLp
        // No top padding is set; the space above the first row comes from the 18-unit top margin
        // that createRealNameItem gives each row.
        areaLayout.setPadding(getPx(30), 0, getPx(30), getPx(18))
        areaLayout.setBackgroundColor(bgColor)

        // The modify link exists only when isModify is true; otherwise onModify can never be fired
        // from this panel.
        if (isModify) {
            val tvModify = TextView(context)
            val tvModifyLp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getPx(32)
            )
            tvModifyLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Right-aligned and vertically centered within the box, so the link sits beside the
            // two rows rather than above them.
            tvModifyLp.addRule(RelativeLayout.CENTER_VERTICAL)
            tvModify.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
            tvModify.text = MDKTools.getString("real_people_modify")
            tvModify.gravity = Gravity.RIGHT
            tvModify.setTextColor(btnColor)
            tvModify.layoutParams = tvModifyLp
            areaLayout.addView(tvModify)
            tvModify.setOnClickListener(object : View.OnClickListener {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onClick(v: View?) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, v)
                        return
                    }
                    mListener?.onModify()
                }
            })
        }

        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val llParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        areaLayout.gravity = Gravity.LEFT
        areaLayout.addView(ll)

        // Keeps the value views so updateUserInfo can change the text later. Building the layout
        // again replaces these references with the new views.
        tvUserName = createRealNameItem(
                ll, MDKTools.getString("real_people_real_name_full_name"),
                userName, keyColor, valueColor
        )
        tvUserID = createRealNameItem(
                ll, MDKTools.getString("real_people_real_name_identity_card"),
                userID, keyColor, valueColor
        )
        parent.addView(areaLayout)
    }

    /**
     * Appends one horizontal key/value row to parent and returns the value TextView so its text
     * can be changed later.
     */
    private fun createRealNameItem(
            parent: LinearLayout,
            key: String,
            value: String,
            keyColor: Int,
            valueColor: Int
    ): TextView {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, parent, key, value, keyColor, valueColor) as TextView
        }

        val item = LinearLayout(context)
        item.orientation = LinearLayout.HORIZONTAL
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin = getPx(18)
        item.layoutParams = lp
        item.weightSum = 0.5f

        val tvKey = TextView(context)
        // The key column has a fixed width of getPx(100), so the value columns of both rows start
        // at the same x position whatever the label length.
        val tvKeyLp = LinearLayout.LayoutParams(getPx(100),
            ViewGroup.LayoutParams.WRAP_CONTENT)
        tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvKey.text = key
        tvKey.gravity = Gravity.LEFT
        tvKey.setTextColor(keyColor)
        tvKey.layoutParams = tvKeyLp
        // Single-line mode keeps a long label from wrapping inside the fixed-width column.
        tvKey.isSingleLine = true
        item.addView(tvKey)

        val tvValue = TextView(context)
        val tvValueLp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvValueLp.leftMargin = getPx(10)
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvValue.text = value
        tvValue.gravity = Gravity.LEFT
        tvValue.setTextColor(valueColor)
        tvValue.layoutParams = tvValueLp
        // Single-line mode keeps long values, such as an ID number, on one line.
        tvValue.isSingleLine = true
        item.addView(tvValue)

        parent.addView(item)
        return tvValue
    }


    /**
     * Builds the checkbox row. It assigns agreeCheck, and the label text carries three clickable
     * spans that call the user-agreement, minor-privacy and face-agreement callbacks.
     */
    private fun createAgreementItem( parent: LinearLayout, textColor: Int ) {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, parent, textColor)
            return
        }

        val root = LinearLayout(context)
        root.orientation = LinearLayout.HORIZONTAL
        val rootLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rootLp.leftMargin = getPx(10)
        rootLp.rightMargin = getPx(10)
        rootLp.topMargin = getPx(30)
        root.layoutParams = rootLp

        // Each call replaces the field, so isAgreementChecked always reads the checkbox from the
        // most recent build.
        agreeCheck = ImageView(context)
        val checkLp = LinearLayout.LayoutParams(
                getPx(44), getPx(44)
        )
        checkLp.gravity = Gravity.TOP
        agreeCheck.setPadding(getPx(2), getPx(4), getPx(16), getPx(14))
        // When isBh3() or isNxx() is true, this overrides the padding set just above, with no top
        // padding and more bottom padding.
        if (MDKConfig.getInstance().getGameConfig().isBh3() || MDKConfig.getInstance().getGameConfig().isNxx()) {
            agreeCheck.setPadding(getPx(2), getPx(0), getPx(16), getPx(18))
        }
        agreeCheck.layoutParams = checkLp
        // This fixed id is the anchor named by the ALIGN_TOP rule on the label's layout params
        // further down.
        agreeCheck.id = 0x0001
        // DrawableUtils.newSelectedDrawable receives the unselected and selected images, both
        // loaded at getPx(24) square. The rest of the class depends only on the view's isSelected
        // flag.
        agreeCheck.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                        DrawableUtils.getDrawable(
                                context, "sdk/image/common/unselected.png",
                                getPx(24), getPx(24)
                        ), DrawableUtils.getDrawable(
                        context, "sdk/image/common/selected.png",
                        getPx(24), getPx(24)
                )
                )
        )
        agreeCheck.setOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                // Toggles the checked state. MDKTracker.traceRealPeople(2) runs only on the change
                // from unchecked to checked, not when the box is cleared.
                agreeCheck.isSelected = !agreeCheck.isSelected
                if (agreeCheck.isSelected) {
                    MDKTracker.traceRealPeople(2)
                }
            }
        })
        root.addView(agreeCheck)
        // Starts unchecked on every build, so a new layout drops any earlier acceptance.
        agreeCheck.isSelected = false

        val tvAgreement = TextView(context)
        // text can be click
        val user = MDKTools.getString("real_people_agreement")
        // These three labels are both inserted into the sentence and searched for in it, so each
        // must appear in the formatted text exactly as returned here.
        val service = MDKTools.getString("real_people_service_agreement")
        val minor = MDKTools.getString("real_people_minor_privacy")
        // text to spanned string
        val text = String.format(
                MDKTools.getString("real_people_agree"),
                user, minor, service
        )
        // The format arguments are passed as user, minor, service, so the placeholders in
        // "real_people_agree" must expect them in that order.
        val ss = SpannableString(text)
        // The base color covers the whole text first; the clickable spans added next lie on top
        // and set their own color and underline.
        ss.setSpan(
                ForegroundColorSpan(textColor), 0, text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // updateDrawState replaces the default link styling with textColor and an underline, so
        // linked parts keep the body color and differ only by the underline.
        val userAgreementSpan: ClickableSpan = object : ClickableSpan() {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun updateDrawState(ds: TextPaint) {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, ds)
                    return
                }
                ds.color = textColor
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, widget)
                    return
                }
                mListener?.onShowUserAgreement()
            }
        }
        // The span covers the first occurrence of the label: a label found at index 5 with length
        // 4 covers [5, 9). If the label is missing, indexOf returns -1 and setSpan throws; if it
        // occurs twice, only the first occurrence is linked.
        ss.setSpan(
                userAgreementSpan, text.indexOf(user), text.indexOf(user) + user.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Same styling as the user-agreement span; a click calls onShowMinorPrivacy.
        val minorPrivacySpan: ClickableSpan = object : ClickableSpan() {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun updateDrawState(ds: TextPaint) {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, ds)
                    return
                }
                ds.color = textColor
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, widget)
                    return
                }
                mListener?.onShowMinorPrivacy()
            }
        }
        ss.setSpan(
                minorPrivacySpan, text.indexOf(minor), text.indexOf(minor) + minor.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The span on the "real_people_service_agreement" label calls onShowFaceAgreement.
        val serviceAgreementSpan: ClickableSpan = object : ClickableSpan() {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun updateDrawState(ds: TextPaint) {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, ds)
                    return
                }
                ds.color = textColor
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, widget)
                    return
                }
                mListener?.onShowFaceAgreement()
            }
        }
        ss.setSpan(
                serviceAgreementSpan, text.indexOf(service), text.indexOf(service) + service.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvAgreement.text = ss
        tvAgreement.setLineSpacing(1f, 1.1f)
        // ClickableSpan clicks inside a TextView are delivered only when a movement method such as
        // LinkMovementMethod is set; without it, the three links do not respond.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        // The label is given a fixed width of getPx(460) and wraps within it, with the 1.1 line
        // spacing set above.
        val llParams = RelativeLayout.LayoutParams(getPx(460),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        llParams.leftMargin = getPx(2)
        llParams.addRule(RelativeLayout.ALIGN_TOP, 0x0001)
        tvAgreement.layoutParams = llParams
        root.addView(tvAgreement)
        parent.addView(root)
    }

    /**
     * Callbacks for the panel's controls. onVerify always receives empty strings from the start
     * button, and onHelp comes from the handler set through setCloseOnClickListener.
     */
    interface ActionListener {
        fun onShowRule()
        fun onVerify(name: String, number: String)
        fun onCancel()
        fun onHelp()
        fun onBack()
        fun onModify()
        fun onShowUserAgreement()
        fun onShowMinorPrivacy()
        fun onShowFaceAgreement()
    }
}
