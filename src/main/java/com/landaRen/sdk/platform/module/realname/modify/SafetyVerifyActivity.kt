package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import java.io.Serializable

/**
 * The code check before a real name is corrected (SafetyVerifyLayout). It ends with RESULT_OK when
 * the ticket is verified, RESULT_CANCELED when the player leaves or the ticket expired, and
 * SafetyVerifyManager.RESULT_TICKET_INVALID (with "verify_other_msg") when the other way refused
 * the ticket.
 */
class SafetyVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    companion object {
        const val REQUEST_CODE = 666

        fun navigate(activity: Activity, config: VerifyConfig) {
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", SafetyVerifyActivity::class.java.name)
            intent.putExtra("config", config)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * The phone and verified e-mail the code can go to ("" for none), the ticket it verifies and
     * the login it is for.
     */
    data class VerifyConfig(val mobile: String, val email: String, var ticket: String, val entity: PhoneLoginEntity) :
        Serializable

    init {
        sdkActivity.setContentView(SafetyVerifyLayout(sdkActivity, intent.getSerializableExtra("config") as VerifyConfig))
    }
}
