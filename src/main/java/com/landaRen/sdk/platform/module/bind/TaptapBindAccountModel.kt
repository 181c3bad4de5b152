package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.AccountModel
import rx.Observable

/**
 * The requests of binding a TapTap user to an account: the account's login, an action ticket of
 * it, and the TapTap bind that ticket allows.
 */
class TaptapBindAccountModel {
    fun login(username: String, password: String, header: String?): Observable<PhoneLoginEntity> =
        AccountModel().login(username, password, header)

    fun createTicket(uid: String?, token: String?): Observable<TicketEntity> =
        AccountService.createTicket(HttpCompleteUtils.completeNotSign(
            mapOf("action_type" to ACTION_TYPE, "account_id" to uid, "game_token" to token)
        ))

    fun thirdPartyBind(ticket: String?, macKey: String?, kid: String?): Observable<Any?> =
        AccountService.bindTapTap(mapOf("ticket" to ticket, "mac_key" to macKey, "kid" to kid))

    companion object {
        const val ACTION_TYPE = "bind_taptap"
    }
}
