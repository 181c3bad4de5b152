package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import rx.Observable

/**
 * Proves the account's e-mail (uid, token, email) before its safe phone is bound: an action
 * ticket of the safe-phone bind, the code to the e-mail, then the code's check.
 */
class VerifyEmailPresenter(
    activity: VerifyEmailActivity, private val uid: String?, private val token: String?, private val email: String?
) : BaseMvpPresenter<VerifyEmailActivity, AccountService>(activity, AccountService) {
    /** The action ticket the code and its check go with; empty until made, or after it expired. */
    private var ticket = ""

    fun getCaptcha() {
        if (ticket.isEmpty()) {
            val params = mapOf("action_type" to BindSafePhonePresenter.ACTION_TYPE, "account_id" to uid, "game_token" to token)
            compositeSubscription.add(mModel.createTicket(HttpCompleteUtils.completeNotSign(params))
                .subscribe(object : ProgressSubscriber<TicketEntity>() {
                    override fun call(t: TicketEntity?) {
                        if (t?.isSuccess == true) {
                            ticket = t.ticket
                            getCaptcha()
                        }
                    }
                }))
            return
        }
        ticketRequest(mModel.emailCaptchaByActionTicket(ticket, BindSafePhonePresenter.ACTION_TYPE, null)) {
            ToastUtils.show(String.format(MDKTools.getString("send_mail_success"), email))
            mActivity.getCaptchaSuccess()
        }
    }

    fun verify(captcha: String?) {
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        if (ticket.isEmpty()) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        val request = VerifyEmailCaptchaRequest(ticket, BindSafePhonePresenter.ACTION_TYPE, captcha!!)
        ticketRequest(mModel.verifyEmailCaptcha(request)) { mActivity.verified() }
    }

    /** A request of the ticket: done on success; an expired ticket fails the check. */
    private fun ticketRequest(observable: Observable<BaseResponse<Any>>, done: () -> Unit) {
        compositeSubscription.add(observable.subscribe(object : ProgressSubscriber<BaseResponse<Any>>() {
            override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

            override fun call(t: BaseResponse<Any>?) {
                t ?: return
                if (t.retcode == 0) {
                    done()
                    return
                }
                ToastUtils.show(t.message)
                if (t.retcode == BindSafePhonePresenter.TICKET_EXPIRED) {
                    mActivity.failed()
                }
            }
        }))
    }
}
