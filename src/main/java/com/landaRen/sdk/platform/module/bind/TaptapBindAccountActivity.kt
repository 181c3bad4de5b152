/*
 * Builds the TapTap bind screen in code: a name field and a password field from registerContent, a
 * bind button added below them, and all of it inside a RegisterLayout that has a back button. The
 * button hands the typed text and both extras to TaptapBindAccountPresenter, which does the checks
 * and requests.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.module.register.RegisterLayout
import com.landaRen.sdk.platform.module.register.registerContent
import com.landaRen.support.utils.ScreenUtils

/**
 * Binds the TapTap user of the extras mac_key and kid to an existing account (BindManager.bindTaptap):
 * the account's name and password log in, and from then on the TapTap user logs in to it.
 */
class TaptapBindAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<TaptapBindAccountPresenter>(sdkActivity, intent) {
    /**
     * Read once, when the screen is built; it is null when the extra is missing and is passed on
     * unchanged.
     */
    private val macKey = intent.getStringExtra("mac_key")
    private val kid = intent.getStringExtra("kid")
    private val account = InputLayout(sdkActivity, InputLayout.TYPE_NONE, MDKTools.getString("input_account"))
    private val password = InputLayout(sdkActivity, InputLayout.TYPE_PASSWORD, MDKTools.getString("input_password"))

    init {
        val content = registerContent(sdkActivity, account, password)
        val bind = MainStyleButton(sdkActivity)
        bind.text = MDKTools.getString("bind")
        // The button fills the width and is 80 design units high, with 40 above it, each converted
        // by ScreenUtils.getDesignPx.
        content.addView(bind, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(sdkActivity, 80)
        ).apply { topMargin = ScreenUtils.getDesignPx(sdkActivity, 40) })
        // The field texts are read when the button is clicked, so the latest input is sent.
        bind.setOnClickListener { mPresenter.taptapBind(account.text, password.text, macKey, kid) }
        val layout = RegisterLayout(sdkActivity, MDKTools.getString("bind"), content)
        // Back only finishes the screen; nothing is reported from here.
        layout.setBackOnClickListener { finish() }
        sdkActivity.setContentView(layout)
    }

    override fun getPresenter() = TaptapBindAccountPresenter(this)
}
