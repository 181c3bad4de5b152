package com.torvinor.module.platform

import android.app.Activity
import android.app.AlertDialog
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.PreferenceTools

/**
 * What the platform does when the server says the session's token is no longer valid: it tells
 * the player (the server's message), and once the player confirms, the session ends: there is no
 * current account, and the next login shows the login screens rather than logging in silently.
 * onClose then runs.
 */
object TokenInvalidAction {
    operator fun invoke(activity: Activity?, msg: String?, onClose: (() -> Unit)?) {
        if (activity == null || activity.isFinishing) {
            end(activity, onClose)
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(msg ?: MDKTools.getString("token_invalid"))
            .setCancelable(false)
            .setPositiveButton(MDKTools.getString("tips_ok")) { dialog, _ ->
                dialog.dismiss()
                end(activity, onClose)
            }
            .show()
    }

    private fun end(activity: Activity?, onClose: (() -> Unit)?) {
        MDKConfig.getInstance().clearCurrentAccount()
        activity?.let { PreferenceTools.saveBoolean(it, "login_status", true) }
        onClose?.invoke()
    }
}
