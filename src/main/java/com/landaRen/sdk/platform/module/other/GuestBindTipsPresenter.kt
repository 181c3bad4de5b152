package com.landaRen.sdk.platform.module.other

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The presenter of the guest tips alert (GuestBindTipsManager): its confirm logs in as this
 * device's guest; then the alert and the login screens close and the login is reported.
 */
class GuestBindTipsPresenter(interfaceId: String) : BaseInterfacePresenter(interfaceId) {
    fun guestLogin() {
        val body = HttpCompleteUtils.completeSign(
            mapOf("client" to SDKInfo.getClientType(), "device" to MDKConfig.getInstance().gameConfig.deviceId),
            mapOf("g_version" to SDKInfo.getCallerInfo().gameVersion)
        )
        compositeSubscription.add(AccountService.guestLogin(body).subscribe(object : ProgressSubscriber<GuestLoginEntity>() {
            override fun call(entity: GuestLoginEntity?) {
                entity ?: return
                val guest = entity.obtainGuest()
                MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(guest)
                // The result goes first: closing the last login screen while logging in counts as a cancel.
                LoginManager.getInstance().loginResult(guest.uid, guest.token, true)
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                LoginManager.getInstance().closeLoginUI()
                LoginSuccessTipsManager.getInstance().showOld()
            }
        }))
    }
}
