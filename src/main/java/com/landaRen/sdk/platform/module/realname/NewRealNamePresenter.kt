/*
 * Checks a user-entered name and identity number, then runs two requests in order: it gets a
 * ticket for the account, and if the ticket succeeds it binds the name and number, each
 * RSA-encrypted with the embedded public key. Both subscriptions go into the presenter's
 * compositeSubscription, and both show the same progress text. When the bind succeeds, the current
 * account's identityCard is updated and RealNameManager is called back with true. The flow then
 * either hands off to face verification or closes the interface, first completing the login when
 * the login-callback flag is set and no back model is given.
 */
package com.landaRen.sdk.platform.module.realname

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import rx.Observable

private const val PUBLIC_KEY_FOR_ACCOUNT =
    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"

/**
 * The constructor arguments are copied into the public fields in init, and bindSuccess reads them
 * there.
 */
class NewRealNamePresenter(currentInterfaceId: String, isLoginCallback: Boolean, backModel: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * When this is true and mBackModel is empty, bindSuccess reports a login result and shows the
     * old success tips.
     */
    @JvmField
    var mIsLoginCallback: Boolean = false
    @JvmField
    var mBackModel: String? = null

    init {
        mIsLoginCallback = isLoginCallback
        mBackModel = backModel
    }

    /**
     * Any failed check shows a toast and returns before a request is made. A null or empty uid or
     * token is replaced by the current account's value. If the ticket is null or not successful,
     * this method does nothing more.
     */
    fun verify(name: String, number: String, uid: String?, token: String?) {
        var uid: String? = uid
        var token: String? = token
        if (TextUtils.isEmpty(name)) {
            ReplaceableUIManager.showToast(MDKTools.getString("name_empty"))
            return
        } else if (name.length < 2) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_name"))
            return
        }

        if (TextUtils.isEmpty(number)) {
            ReplaceableUIManager.showToast(MDKTools.getString("realname_empty"))
            return
        } else if ((number.length != 18 && number.length != 15) || !isVaildXNumber(number)) {
            ReplaceableUIManager.showToast(MDKTools.getString("invaild_realname"))
            return
        }

        if (TextUtils.isEmpty(uid)) {
            uid = MDKConfig.getInstance().currentAccount.uid
        }

        if (TextUtils.isEmpty(token)) {
            token = MDKConfig.getInstance().currentAccount.token
        }

        compositeSubscription.add(
            createTicket(uid, token)
                .subscribe(object : ProgressSubscriber<TicketEntity?>() {

                    override fun call(ticketEntity: TicketEntity?) {
                        if (ticketEntity != null) {
                            if (ticketEntity.isSuccess) {
                                goVerify(ticketEntity.ticket, name, number, uid, token)
                            }
                        }
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("real_name_request")
                    }
                })
        )

    }

    /**
     * The plain number is written to the current account before bindSuccess runs. Traces go out as
     * 17 on success and as 18 on error, after the base error handling.
     */
    internal fun bindIdentityCardSubscriber(number: String, uid: String?, token: String?): ProgressSubscriber<BindRealNameEntity?> {
        return object : ProgressSubscriber<BindRealNameEntity?>() {

            override fun call(bindRealNameEntity: BindRealNameEntity?) {
                val currentAccount = MDKConfig.getInstance().currentAccount
                currentAccount.identityCard = number
                bindSuccess(bindRealNameEntity,uid,token)
                MDKTracker.traceRealName(1, 17)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("real_name_request")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                MDKTracker.traceRealName(1, 18)
            }
        }
    }

    private fun goVerify(
        ticket: String,
        name: String,
        number: String,
        uid: String?, token: String?
    ) {
        // Trace 16 marks the start of the bind attempt, before the request is subscribed.
        MDKTracker.traceRealName(1, 16)
        compositeSubscription.add(
            bindIdentityCard(ticket, name, number)
                .subscribe(bindIdentityCardSubscriber(number,uid,token))
        )

    }

    // An 'x' is only allowed as the last character of the number.
    private fun isVaildXNumber(number: String): Boolean {
        // Both checks use the lowercased number, so "X" counts the same as "x". For an
        // 18-character number ending in x, indexOf gives 17, which equals length minus 1, so it
        // passes. Any earlier x makes indexOf smaller, so the number fails.
        return !number.lowercase().contains("x") ||
                (number.lowercase().endsWith("x") && number.lowercase().indexOf("x") == number.length - 1)
    }


    /**
     * The ticket is requested with action_type bind_realname. uid and token are put in the map
     * even if they are still null.
     */
    private fun createTicket(uid: String?, token: String?): Observable<TicketEntity> {
        return AccountService.createTicket(HttpCompleteUtils.completeNotSign(hashMapOf(
            "action_type" to "bind_realname",
            "account_id" to uid,
            "game_token" to token
        )))
    }

    private fun bindIdentityCard(
        ticket: String,
        name: String,
        card: String
    ): Observable<BindRealNameEntity> {
        // Name and card are encrypted separately with the same key, and is_crypto marks them as
        // encrypted. The ticket is sent as it is.
        var encryptName =
            RSAUtils.encryptByPublicKey(name, PUBLIC_KEY_FOR_ACCOUNT)
        var encryptCard =
            RSAUtils.encryptByPublicKey(card, PUBLIC_KEY_FOR_ACCOUNT)
        return AccountService.bindRealName(HttpCompleteUtils.completeNotSign(hashMapOf(
            "ticket" to ticket,
            "realname" to encryptName,
            "identity" to encryptCard,
            "is_crypto" to true
        )))
    }

    /**
     * The toast and callback(true) run before the face-verification check, so both happen even
     * when face verification follows.
     */
    private fun bindSuccess(
        bindRealNameEntity: BindRealNameEntity?,
        uid: String?,
        token: String?
    ) {
        ReplaceableUIManager.showToast(MDKTools.getString("realname_success"))
        RealNameManager.getInstance().callback(true)

        // A null entity skips the face-verification check and goes straight to the login and close
        // steps.
        if (bindRealNameEntity != null) {
            val loginEntity = LoginEntity()
            loginEntity.uid = uid
            loginEntity.token = token
            val currentAccount = MDKConfig.getInstance().currentAccount
            // If there is no current account here, name, mobile, email and emailVerify stay at
            // LoginEntity's defaults.
            if (currentAccount != null) {
                loginEntity.name = currentAccount.notNullName
                loginEntity.mobile = currentAccount.notNullMobile
                loginEntity.email = currentAccount.notNullEmail
                loginEntity.emailVerify = currentAccount.notNullEmailVerify
            }
            val phoneLoginEntity = PhoneLoginEntity(loginEntity)
            phoneLoginEntity.updateRealPeopleInfo(
                bindRealNameEntity.getOperation(),
                bindRealNameEntity.getRealName(),
                bindRealNameEntity.getIdCard()
            )
            // Returning here closes the interface without calling loginResult or showing the tips.
            if (phoneLoginEntity.needRealPerson()) {
                FaceVerifyActivity.navigate(phoneLoginEntity)
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                return
            }
        }

        // loginResult takes uid and token from the current account, not from the parameters passed
        // to bindSuccess.
        if (TextUtils.isEmpty(mBackModel) && mIsLoginCallback) {
            LoginManager.getInstance().loginResult(
                MDKConfig.getInstance().currentAccount.uid,
                MDKConfig.getInstance().currentAccount.token,
                false
            )
            LoginSuccessTipsManager.getInstance().showOld()
        }
        // Every path that reaches this line closes the interface, whether or not a login result
        // was sent.
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }

}
