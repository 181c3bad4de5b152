/*
 * Shows the phone-binding screen for the taptap flow and forwards its actions to
 * TaptapBindPhonePresenter. The constructor sets the content view, records a BIND_REVEAL trace,
 * reads the optional mac_key and kid extras and wires the layout's enter-game, captcha and close
 * actions. Entering the game sends the mobile number, the captcha and the stored macKey and kid to
 * the presenter, while getCaptchaSuccess starts the layout's countdown.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TaptapBindPhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<TaptapBindPhonePresenter>(sdkActivity, intent) {
    /**
     * Built in the property initializer, which runs before the init block that makes it the
     * content view.
     */
    val layout = BindPhoneLayout(
        sdkActivity,
        MDKTools.getString("taptap_tips_phone_bind"), false, false,
        MDKTools.getString("enter_game")
    )

    /**
     * Both start at their defaults and are replaced only by an extra that is present and
     * non-empty; a missing or empty extra leaves the default in place.
     */
    private var macKey: String? = ""
    private var kid: String? = ""

    init {
        sdkActivity.setContentView(layout)
        MDKTracker.trace(MDKTracker.BIND_REVEAL)
        if (intent.hasExtra("mac_key")) {
            val macKey: String? = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(macKey)) {
                this.macKey = macKey
            }
        }
        if (intent.hasExtra("kid")) {
            val kid: String? = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kid)) {
                this.kid = kid
            }
        }
        layout.setListener(
            object : BindPhoneLayout.ActionListener {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onEnterGame(mobile: String?, captcha: String?) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, mobile, captcha)
                        return
                    }
                    // macKey and kid are read when the button fires, so they hold whatever the
                    // init block settled on.
                    mPresenter.taptapBind(mobile, captcha, macKey, kid)
                }

                override fun onCaptcha(mobile: String?) {
                    val director = m__m
                    if (director != null && director.isRedirect(1)) {
                        director.invocationDispatch(1, this, mobile)
                        return
                    }
                    mPresenter.getCaptcha(mobile)
                }
            })
        layout.setCloseOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v)
                    return
                }
                // Runs the back handling with false first, then finishes the host SdkActivity.
                onBackPressed(false)
                mSdkActivity.finish()
            }
        })
    }

    /**
     * Returns a new presenter on each call unless the director redirects index 0.
     */
    override fun getPresenter(): TaptapBindPhonePresenter? {
        val director = m__m
        return if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as TaptapBindPhonePresenter?
        } else TaptapBindPhonePresenter(this)
    }

    // 获取验证码成功，开始倒计时
    fun getCaptchaSuccess() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        // Nothing in this class calls getCaptchaSuccess, so the countdown starts only when code
        // outside this class reports a sent captcha.
        layout.startTiming()
    }

    companion object {
        /**
         * One director shared by every instance; indexes 0 and 1 cover getPresenter and
         * getCaptchaSuccess, while each anonymous listener keeps its own field.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
