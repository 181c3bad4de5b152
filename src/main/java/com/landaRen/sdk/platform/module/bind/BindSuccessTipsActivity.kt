package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout

/**
 * The tips after the guest was bound (BindManager.bindSuccessTips) to the account of the extra
 * phone; when they close, the bind is reported (BindManager.callback) with the extras guest_id,
 * aid and token.
 */
class BindSuccessTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    private val guestId = intent.getStringExtra("guest_id")
    private val aid = intent.getStringExtra("aid")
    private val token = intent.getStringExtra("token")

    init {
        val layout = GuestBindTipsLayout(sdkActivity)
        layout.setTipsText(String.format(MDKTools.getString("bind_success_tips"), intent.getStringExtra("phone") ?: ""))
        layout.setButtonText(MDKTools.getString("tips_ok"))
        layout.setClickListener { mSdkActivity.finish() }
        sdkActivity.setContentView(layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        BindManager.instance.callback(guestId, aid, token)
    }
}
