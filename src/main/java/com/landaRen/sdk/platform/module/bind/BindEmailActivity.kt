package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaren.combo.support.ToastUtils

/**
 * The e-mail bind's first screen (BindManager.bindEmail): BindManager's notice and the address of
 * the account the guest binds to; next goes on to that account's password. [existingAccount] false
 * is the address of a new account to register (BindEmailDoublePwdActivity).
 */
open class BindEmailActivity(
    sdkActivity: SdkActivity,
    intent: Intent,
    type: Int,
    private val existingAccount: Boolean
) : BaseActivity(sdkActivity, intent) {
    private val layout = BindEmailLayout(sdkActivity, type)

    constructor(sdkActivity: SdkActivity, intent: Intent) : this(sdkActivity, intent, BindEmailLayout.TYPE_EMAIL, true)

    init {
        layout.action = object : BindEmailLayout.Action {
            override fun inputFinish(text: String) = next(text)

            override fun sendCode() {}
        }
        layout.setMainStyleListener { next(layout.emailInput?.text) }
        layout.setBackOnClickListener { mSdkActivity.finish() }
        layout.setCloseOnClickListener { mSdkActivity.finish() }
        sdkActivity.setContentView(layout)
    }

    private fun next(email: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        mSdkActivity.finish()
        BindManager.instance.bindEmailSinglePwd(email!!, existingAccount)
    }
}
