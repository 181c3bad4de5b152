package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import java.io.Serializable

/**
 * The code check before the real name of a real-person check is corrected (ModifyVerifyLayout).
 * It ends with RESULT_OK when the ticket is verified, RESULT_CANCELED when the player leaves or the
 * ticket expired, and SafetyVerifyManager.RESULT_TICKET_INVALID when the other way refused it.
 */
class ModifyVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    companion object {
        const val REQUEST_CODE = 678

        fun navigate(activity: Activity, config: VerifyConfig) {
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", ModifyVerifyActivity::class.java.name)
            intent.putExtra("config", config)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * The phone and verified e-mail the code can go to, the "modify_realname" ticket it verifies
     * and the login it is for.
     */
    data class VerifyConfig(val mobile: String?, val email: String?, val ticket: String, val entity: PhoneLoginEntity) :
        Serializable

    val config = intent.getSerializableExtra("config") as VerifyConfig

    init {
        ModifyRealNameService.setTraceType(3)
        sdkActivity.setContentView(ModifyVerifyLayout(sdkActivity, config))
    }
}
