/*
 * Runs the modify-real-name flow against the account service: it gets an action ticket, sends and
 * checks SMS or email captchas under that ticket, then submits the new name and identity code
 * RSA-encrypted. Captcha send and check calls wrap the caller's VerifyCallback in a proxy that
 * logs a start code, a success code and one shared expiry-or-failure code through MDKTracker
 * before forwarding. All ticket-based requests go through the same Rx pipeline, and the response
 * is mapped to success, ticket-expired or failed. The on* entry points read the ticket and account
 * from the ModifyVerifyActivity that hosts the screen.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.support.ToastUtils
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

internal object ModifyRealNameService {
    const val ACTION_TYPE = "modify_realname"

    /**
     * Shared by every trace call in this object and kept until setTraceType changes it, so one
     * value applies to all callers; it starts at 2.
     */
    private var traceType = 2

    fun setTraceType(type: Int) {
        traceType = type
    }

    /**
     * The ticket from this call is the one every later captcha and modify request expects.
     */
    fun requestTicket(uid: String, token: String, action: (ticket: String) -> Unit) {
        val params = hashMapOf<String, String>().apply {
            put("action_type", ACTION_TYPE)
            put("account_id", uid)
            put("game_token", token)
        }

        AccountService.createTicket(HttpCompleteUtils.completeNotSign(params)).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(t: TicketEntity?) {
                // The action runs only when the response reports success; a null or failed
                // response calls nothing further here.
                if (t?.isSuccess == true) {
                    action.invoke(t.ticket)
                }
            }
        })
    }

    /**
     * Traces 13 before the request, 14 on success and 15 on both expiry and failure, so expiry and
     * failure share one trace code.
     */
    fun verifyEmailCaptcha(ticket: String, captcha: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(traceType, 13)
        val proxyCb = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 14)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 15)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 15)
                callback.onFailed()
            }

        }
        // The request carries ACTION_TYPE, so the ticket is checked for this same action.
        val params = VerifyEmailCaptchaRequest(ticket, ACTION_TYPE, captcha)
        ticketCommonHandler(AccountService.verifyEmailCaptcha(params), proxyCb)
    }

    /**
     * Same shape as verifyEmailCaptcha, with trace codes 6, 7 and 8 and the mobile endpoint.
     */
    fun verifyMobileCaptcha(ticket: String, captcha: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(traceType, 6)
        val proxyCb = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 7)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 8)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 8)
                callback.onFailed()
            }
        }
        val params = VerifyMobileCaptchaRequest(ticket, ACTION_TYPE, captcha)
        ticketCommonHandler(AccountService.verifyMobileCaptcha(params), proxyCb)
    }

    /**
     * Unlike the captcha methods, this path logs no trace codes, and its callback gets the
     * response data on success.
     */
    fun modifyRealName(
        ticket: String,
        realName: String,
        identityCode: String,
        callback: ModifyRealNameCallback
    ) {
        // The name and the identity code are each encrypted with the same embedded public key
        // before they are put in the request.
        val encryptedRealName = RSAUtils.encryptByPublicKey(
            realName,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val encryptedIdentity = RSAUtils.encryptByPublicKey(
            identityCode,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val params = ModifyRealNameRequest(ticket, encryptedRealName, encryptedIdentity, true)
        modifyRealNameHandler(AccountService.modifyRealName(params), callback)
    }

    /**
     * The start code 3 is traced before the man-machine check, so if the check never passes, only
     * 3 is logged and no captcha request is sent.
     */
    fun phoneCaptcha(ticket: String, phone: String, userName: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(traceType, 3)
        val proxyCb = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 4)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 5)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 5)
                callback.onFailed()
            }
        }
        // The phone goes in the slot after the null email; emailCaptcha fills the two slots the
        // other way round.
        ManMachineVerify.verify(
            "/shield/api/mobileCaptcha",
            ACTION_TYPE,
            null,
            phone,
            userName,
            object : ManMachineVerify.MMVerifyCallback {
                // sends the captcha once the man-machine check has passed
                override fun passed(aigisData: String?) {
                    // aigisData comes from the passed check and may be null; it is forwarded
                    // unchanged to the captcha request.
                    ticketCommonHandler(
                        AccountService.mobileCaptchaByActionTicket(ticket, ACTION_TYPE, aigisData),
                        proxyCb
                    )
                }
            }
        )
    }

    /**
     * Mirrors phoneCaptcha for email, with trace codes 10, 11 and 12.
     */
    fun emailCaptcha(ticket: String, email: String, userName: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(traceType, 10)
        val proxyCb = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(traceType, 11)
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(traceType, 12)
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(traceType, 12)
                callback.onFailed()
            }
        }
        ManMachineVerify.verify(
            "/shield/api/emailCaptchaByActionTicket",
            ACTION_TYPE,
            email,
            null,
            userName,
            object : ManMachineVerify.MMVerifyCallback {
                // sends the captcha once the man-machine check has passed
                override fun passed(aigisData: String?) {
                    ticketCommonHandler(
                        AccountService.emailCaptchaByActionTicket(ticket, ACTION_TYPE, aigisData),
                        proxyCb
                    )
                }
            }
        )
    }

    /**
     * Shared by every captcha send and check, and public, so other screens can run a ticket
     * request through the same pipeline and outcome mapping.
     */
    fun ticketCommonHandler(
        observable: Observable<BaseResponse<Any>>,
        callback: VerifyCallback
    ) {
        // The request runs on the io scheduler and the result is delivered on the main thread.
        // Because timeout comes before retry, each attempt gets its own 20 seconds and a timeout
        // also triggers a new attempt. With 3 retries, that makes up to 4 sends, so in the worst
        // case about 80 seconds pass before an error reaches the subscriber.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20L, TimeUnit.SECONDS)
            .retry(3L)
            .subscribe(object : ProgressSubscriber<BaseResponse<Any>>() {
                override fun call(t: BaseResponse<Any>?) {
                    verifyTicketResponse(t, callback)
                }
            })
    }

    /**
     * Uses the same pipeline and outcome mapping as ticketCommonHandler, but it is typed for
     * ModifyRealNameEntity so the data can be passed on.
     */
    private fun modifyRealNameHandler(
        observable: Observable<BaseResponse<ModifyRealNameEntity>>,
        callback: ModifyRealNameCallback
    ) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20L, TimeUnit.SECONDS)
            .retry(3L)
            .subscribe(object : ProgressSubscriber<BaseResponse<ModifyRealNameEntity>>() {
                override fun call(t: BaseResponse<ModifyRealNameEntity>?) {
                    // A null response reaches no callback.
                    if (t != null) {
                        if (t.isSuccess) {
                            callback.onSuccess(t.data)
                        } else if (t.retCode == -276) {
                            // ticket expired
                            callback.onTicketExpired()
                        } else {
                            ToastUtils.show(t.message())
                            callback.onFailed()
                        }
                    }
                }
            })
    }

    /**
     * Exactly one callback method fires for a non-null response: success first, then the -276
     * code, and every other code shows the server message as a toast and then reports failure.
     */
    fun verifyTicketResponse(t: BaseResponse<Any>?, callback: VerifyCallback) {
        if (t != null) {
            if (t.isSuccess) {
                callback.onSuccess()
            } else if (t.retCode == -276) {
                // ticket expired
                callback.onTicketExpired()
            } else {
                ToastUtils.show(t.message())
                callback.onFailed()
            }
        }
    }


    /**
     * The code check of a real-person modify (ModifyVerifyLayout) runs on the ticket of the
     * ModifyVerifyActivity that shows it.
     */
    private fun verifyConfig(context: Activity): ModifyVerifyActivity.VerifyConfig =
        ((context as SdkActivity).baseModel as ModifyVerifyActivity).config

    /**
     * verifyConfig casts the context, so each on* method needs an SdkActivity whose baseModel is a
     * ModifyVerifyActivity; any other context throws ClassCastException.
     */
    fun onOtherVerify(context: Activity) {
        SafetyVerifyManager.verifyOther(context, verifyConfig(context).ticket)
    }

    /**
     * The account's email and name come from the config entity, and the captcha is sent under the
     * config ticket.
     */
    fun onSendEmailCaptcha(context: Activity, captchaCallback: VerifyCallback) {
        val account = verifyConfig(context).entity.account
        emailCaptcha(verifyConfig(context).ticket, account.email, account.name, captchaCallback)
    }

    fun onEmailVerify(context: Activity, captcha: String, callback: VerifyCallback) {
        verifyEmailCaptcha(verifyConfig(context).ticket, captcha, callback)
    }

    /**
     * When successCallback is given, it runs after captchaCallback.onSuccess, and only when the
     * SMS is sent.
     */
    fun onSendSmsCaptcha(context: Activity, captchaCallback: VerifyCallback, successCallback: (() -> Unit)? = null) {
        val account = verifyConfig(context).entity.account
        phoneCaptcha(verifyConfig(context).ticket, account.mobile, account.name, withSuccess(captchaCallback, successCallback))
    }

    /**
     * expiredCallback receives all three outcomes, and successCallback runs after its onSuccess.
     */
    fun onSmsVerify(context: Activity, captcha: String, successCallback: (() -> Unit)?, expiredCallback: VerifyCallback) {
        verifyMobileCaptcha(verifyConfig(context).ticket, captcha, withSuccess(expiredCallback, successCallback))
    }

    /** The callback, and after its onSuccess the successCallback, when there is one. */
    private fun withSuccess(callback: VerifyCallback, successCallback: (() -> Unit)?) = object : VerifyCallback {
        // The order matters: the caller's own onSuccess finishes before the extra action runs.
        override fun onSuccess() {
            callback.onSuccess()
            successCallback?.invoke()
        }

        override fun onTicketExpired() = callback.onTicketExpired()

        override fun onFailed() = callback.onFailed()
    }

    /**
     * Exactly one of these fires for each non-null response.
     */
    interface VerifyCallback {
        fun onSuccess()

        fun onTicketExpired()

        fun onFailed()
    }

    /**
     * onSuccess may receive null data when the response reports success without a body.
     */
    interface ModifyRealNameCallback {
        fun onSuccess(entity: ModifyRealNameEntity?)

        fun onTicketExpired()

        fun onFailed()
    }
}
