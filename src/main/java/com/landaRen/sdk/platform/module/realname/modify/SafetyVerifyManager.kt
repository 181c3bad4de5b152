package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import java.lang.ref.WeakReference

/**
 * The other way through the code check of a real-name change, when the game offers it: the
 * platform's web page checks the player under the action ticket and reports here (WebActivity's
 * verify client). The code-check screen that opened it then closes with RESULT_OK (the ticket is
 * verified), or with RESULT_TICKET_INVALID and the page's reason in "verify_other_msg".
 */
object SafetyVerifyManager {
    const val RESULT_TICKET_INVALID = 101

    private var waiting: WeakReference<Activity>? = null

    fun verifyOther(activity: Activity, ticket: String) {
        waiting = WeakReference(activity)
        WebManager.getInstance().load(String.format(MdkDomain.webVerifyOther, ticket), "", null, ExWebView.Type.VERIFY,
            MDKTools.getString("verify_other"))
    }

    @JvmStatic
    fun verifyOtherSuccess() {
        finishWaiting(Activity.RESULT_OK, null)
    }

    @JvmStatic
    fun verifyOtherTicketInvalid(reason: String?) {
        finishWaiting(RESULT_TICKET_INVALID, Intent().putExtra("verify_other_msg", reason))
    }

    private fun finishWaiting(result: Int, data: Intent?) {
        val activity = waiting?.get() ?: return
        waiting = null
        activity.setResult(result, data)
        activity.finish()
    }
}
