package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaren.combo.support.ToastUtils

/**
 * The e-mail bind to a new account (BindManager.bindEmailDoublePwd): the address to register;
 * bind goes on to its password and code, which register the account and bind the guest to it.
 */
class BindEmailDoublePwdActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    private val layout = BindEmailLayout(sdkActivity, BindEmailLayout.TYPE_EMAIL_DOUBLE_PASSWORD)

    init {
        layout.action = object : BindEmailLayout.Action {
            override fun inputFinish(text: String) = bind(text)

            override fun sendCode() {}
        }
        layout.setMainStyleListener { bind(layout.emailInput?.text) }
        layout.setBackOnClickListener { mSdkActivity.finish() }
        layout.setCloseOnClickListener { mSdkActivity.finish() }
        sdkActivity.setContentView(layout)
    }

    private fun bind(email: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        mSdkActivity.finish()
        BindManager.instance.bindEmailSinglePwd(email!!, false)
    }
}
