/*
 * Shows the correction form and sends the new name and number under the ticket that navigate
 * passed in. onVerify checks the input locally before any request is made. The service callback
 * then sets the result that the caller reads in onActivityResult under REQUEST_CODE. Each request
 * and its outcome is reported to MDKTracker.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.app.Activity
import android.content.Intent
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaren.combo.support.ToastUtils

/**
 * The real-name form of a real-person check's correction (ModifyRealPeopleLayout), under the
 * ticket its code check verified. It ends with RESULT_OK and the account's new "realname",
 * "identity_card" and real-person "operation", or with RESULT_CANCELED when the player leaves or
 * the ticket expired.
 */
class ModifyRealPeopleActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent),
    ModifyRealPeopleLayout.ActionListener {

    companion object {
        /**
         * Lets the caller's onActivityResult tell this form's result apart from the code check's,
         * which uses its own request code.
         */
        const val REQUEST_CODE = 679

        fun navigate(activity: Activity, ticket: String) {
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", ModifyRealPeopleActivity::class.java.name)
            intent.putExtra("ticket", ticket)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * Empty when the extra is missing; the request is still sent with it.
     */
    private val ticket = intent.getStringExtra("ticket") ?: ""

    init {
        val layout = ModifyRealPeopleLayout(sdkActivity)
        layout.setActionListener(this)
        sdkActivity.setContentView(layout)
    }

    override fun onVerify(name: String, number: String) {
        // The first failing rule wins, in this order: empty name, empty number, a name under 2
        // characters, a number that is not 15 or 18 long, then an x anywhere but the last place.
        // Case is ignored, so an 18-character number ending in X passes, while one with x at index
        // 4 is refused.
        val invalid = when {
            name.isEmpty() -> "name_empty"
            number.isEmpty() -> "realname_empty"
            name.length < 2 -> "invaild_name"
            number.length != 15 && number.length != 18 -> "invaild_realname"
            number.lowercase().indexOf("x").let { it != -1 && it != number.length - 1 } -> "invaild_realname"
            else -> null
        }
        if (invalid != null) {
            ToastUtils.show(MDKTools.getString(invalid))
            return
        }
        // Traced only after the local checks passed.
        MDKTracker.traceRealName(3, 16)
        ModifyRealNameService.modifyRealName(ticket, name, number, object : ModifyRealNameService.ModifyRealNameCallback {
            override fun onSuccess(entity: ModifyRealNameEntity?) {
                MDKTracker.traceRealName(3, 17)
                ToastUtils.show(MDKTools.getString("realname_success"))
                // Null fields of the entity give null extras; the caller turns a null name or
                // number into an empty string.
                mSdkActivity.setResult(Activity.RESULT_OK, Intent()
                    .putExtra("operation", entity?.operation)
                    .putExtra("realname", entity?.realName)
                    .putExtra("identity_card", entity?.identityCode))
                mSdkActivity.finish()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(3, 18)
                // An expired ticket ends the form as a cancel, so the caller drops its ticket and
                // the player must go through the code check again.
                onBack()
            }

            // A failure sets no result and leaves the form open for another try.
            override fun onFailed() {
                MDKTracker.traceRealName(3, 18)
            }
        })
    }

    override fun onBack() {
        mSdkActivity.setResult(Activity.RESULT_CANCELED)
        mSdkActivity.finish()
    }

    override fun onClose() {
        // onClose opens the real-name help page instead of finishing the form.
        WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, ExWebView.Type.NAVIGATION, "", false)
    }
}
