package com.landaRen.sdk.platform.module.other

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import rx.Observable

/**
 * The requests of the device check: its code to the bound or the safe phone (way), then the code.
 */
class AccountVerifyModel {
    fun preGrant(device: String, way: String, ticket: String?, header: String): Observable<PreGrantEntity> =
        AccountService.preGrantByTicket(header, mapOf("device" to device, "way" to way, "ticket" to ticket))

    fun grant(ticket: String, code: String): Observable<GrantEntity> =
        AccountService.grant(mapOf("ticket" to ticket, "code" to code))
}
