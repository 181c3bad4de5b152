/*
 * Wraps the real-person account calls: requestTicket posts a ticket request and passes the ticket
 * to a callback, requestRealPerson sends a ticket to either the verify or the bind endpoint, and
 * confirmRealPerson sends the final confirmation. requestTicket subscribes by itself, while the
 * other two return the AccountService Observable without subscribing, so their callers decide when
 * the request is made. Each method first offers the call to the RuntimeDirector in m__m under its
 * own index (0, 1 or 2), and skips its own body when that director takes it.
 */
package com.landaRen.sdk.platform.module.shiren

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

object RealPeopleService {
    //runtime Director
    @JvmField
    var m__m: RuntimeDirector? = null

    fun requestTicket(
        uid: String,
        token: String,
        actionType: String,
        action: (ticket: String) -> Unit
    ) {

        val director = m__m
        // When a director is installed and reports index 0 as redirected, it receives the same
        // four arguments and no request is made here; with m__m null the normal path always runs.
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, uid, token, actionType, action)
            return
        }

        // The uid is sent as account_id and the token as game_token, and actionType is passed
        // through unchanged.
        val params = hashMapOf(
            "action_type" to actionType,
            "account_id" to uid,
            "game_token" to token
        )
        // The params go through completeNotSign, and action gets the ticket only when the response
        // is non-null and reports success; any other response returns without calling action.
        AccountService.createTicket(HttpCompleteUtils.completeNotSign(params))
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                //runtime Director
                var m__m: RuntimeDirector? = null

                override fun call(t: TicketEntity?) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, t)
                        return
                    }
                    if (t != null) {
                        if (t.isSuccess()) {
                            action(t.ticket)
                        }
                    }
                }
            })
    }

    @Suppress("UNCHECKED_CAST")
    fun requestRealPerson(ticket: String, opt: String): Observable<RealPersonEntity> {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, ticket, opt) as Observable<RealPersonEntity>
        }

        // Only an opt equal to VERIFY_REALPEOPLE_OPT selects the verify endpoint, and every other
        // value, an empty one included, falls through to bind; both calls use the same gameBiz and
        // a request built from the ticket.
        return SDKInfo.gameBiz().let { gameBiz ->
            RealPersonRequest(
                ticket
            ).let { request ->
                when {
                    TextUtils.equals(FaceVerifyActivity.VERIFY_REALPEOPLE_OPT, opt) -> {
                        AccountService.verifyRealPerson(
                            gameBiz,
                            request
                        )
                    }
                    else -> {
                        AccountService.bindRealPerson(
                            gameBiz,
                            request
                        )
                    }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun confirmRealPerson(ticket: String, actionType: String?): Observable<Any> {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, ticket, actionType) as Observable<Any>
        }

        // A null actionType becomes "bind_realperson", so a caller with no action gets the bind
        // confirmation.
        return SDKInfo.gameBiz().let { gameBiz ->

            ConfirmRealPersonRequest(
                ticket,
                actionType ?: "bind_realperson"
            ).let { request ->
                AccountService.confirmRealPerson(
                    gameBiz,
                    request
                )
            }
        }
    }
}
