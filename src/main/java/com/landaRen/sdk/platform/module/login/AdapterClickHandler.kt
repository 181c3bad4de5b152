package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.Account

/**
 * The delete mark of a row in the select screen's account list: it asks first, and the right
 * (main) button deletes the row through AdapterDeleteListener.
 */
class AdapterClickHandler(val activity: SelectUiActivity, private val sdkActivity: SdkActivity) {

    fun onDeleteClick(account: Account, position: Int) {
        val dialog = TwoBottomBtnDialog(
            sdkActivity,
            AdapterDeleteListener(this, account, position),
            MDKTools.getString("delete_account_notice"),
            MDKTools.getString("cancel"),
            MDKTools.getString("delete_ensure")
        )
        activity.delShowDialog = dialog
        dialog.show()
    }
}
