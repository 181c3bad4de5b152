package com.torvinor.module.platform

import android.app.Activity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.data.SDKData

/**
 * Whether the platform's current account is another one than the account the game's combo
 * session was made from (the player switched account in a platform page meanwhile); the player is
 * told so.
 */
object AccountMismatchChecker {
    fun isMismatch(activity: Activity?): Boolean {
        val user = SDKData.getInstance().userData ?: return false
        val current = MDKConfig.getInstance().currentAccount ?: return false
        if (current.uid == user.channelUid) return false
        activity?.runOnUiThread { ToastUtils.show(MultiLangManager.getString("combo_account_mismatch")) }
        return true
    }
}
