/*
 * getCaptcha makes an action ticket when it holds none, then calls itself again to ask for the
 * code; bind sends that ticket with the phone and the code. The ticket is the state both share:
 * getCaptcha sets it, an expired-ticket answer clears it so the next tap makes a fresh one, and
 * bind refuses to run without it.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * Binds a safe phone to the account (uid, token): an action ticket of the account, the code to
 * the new phone, then the bind, after which BindManager's safe-phone callback hears of it.
 */
class BindSafePhonePresenter(activity: BindSafePhoneActivity, private val uid: String?, private val token: String?) :
    BaseMvpPresenter<BindSafePhoneActivity, AccountService>(activity, AccountService) {
    /** The action ticket the code and the bind go with; empty until made, or after it expired. */
    private var ticket = ""

    fun getCaptcha(mobile: String?) {
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        // With no ticket, one is made first. On success it is stored and getCaptcha runs again,
        // now taking the code branch below. A failed ticket answer leaves it empty, so that tap
        // ends here.
        if (ticket.isEmpty()) {
            val params = mapOf("action_type" to ACTION_TYPE, "account_id" to uid, "game_token" to token)
            compositeSubscription.add(mModel.createTicket(HttpCompleteUtils.completeNotSign(params))
                .subscribe(object : ProgressSubscriber<TicketEntity>() {
                    override fun call(t: TicketEntity?) {
                        if (t?.isSuccess == true) {
                            ticket = t.ticket
                            getCaptcha(mobile)
                        }
                    }
                }))
            return
        }
        compositeSubscription.add(mModel.mobileCaptchaByActionTicket(ticket, ACTION_TYPE, null, mobile)
            .subscribe(object : ProgressSubscriber<BaseResponse<Any>>() {
                override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                override fun call(t: BaseResponse<Any>?) {
                    t ?: return
                    if (t.retcode == 0) {
                        ToastUtils.show(MDKTools.getString("captcha_success"))
                        mActivity.getCaptchaSuccess()
                        return
                    }
                    // Only an expired ticket is dropped: retcode -276 clears it, so the next
                    // getCaptcha makes a new one. Any other nonzero code keeps the ticket and
                    // shows the server's message.
                    if (t.retcode == TICKET_EXPIRED) {
                        ticket = ""
                    }
                    ToastUtils.show(t.message)
                }
            }))
    }

    fun bind(mobile: String?, captcha: String?) {
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // An empty ticket means getCaptcha never got as far as making one, so no code can have
        // been sent under it yet.
        if (ticket.isEmpty()) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        compositeSubscription.add(mModel.bindSafeMobile(mapOf("ticket" to ticket, "mobile" to mobile, "captcha" to captcha))
            .subscribe(object : ProgressSubscriber<Any>() {
                override fun getNoticeText(): String = MDKTools.getString("bind_request")

                // Every answer that reaches call counts as bound; the screen then finishes and
                // reports onSuccess.
                override fun call(t: Any?) {
                    mActivity.bound()
                }
            }))
    }

    companion object {
        const val ACTION_TYPE = "bind_safe_mobile"

        /** The answer's code for an action ticket that expired. */
        const val TICKET_EXPIRED = -276
    }
}
