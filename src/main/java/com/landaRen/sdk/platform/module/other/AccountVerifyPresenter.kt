/*
 * Runs an account verification by SMS-style code: getCode first passes a human-machine check, then
 * realGetCode asks the model for a pre-grant and stores the returned ticket, and grant trades that
 * ticket plus the typed code for a game token. The ticket field is the shared state between these
 * steps, so grant only proceeds after a successful getCode round. onDestroy deletes and clears the
 * current account unless a token was stored and the activity reported success.
 */
package com.landaRen.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaren.combo.support.ToastUtils

class AccountVerifyPresenter(val activity: AccountVerifyActivity) :
    BaseMvpPresenter<AccountVerifyActivity, AccountVerifyModel>(activity, AccountVerifyModel()) {
    var ticket = ""

    /**
     * isAccountVerify decides which account's device grant ticket realGetCode sends: the temp
     * account when true, the current account otherwise.
     */
    fun getCode(phoneNumber: String, way: String, isAccountVerify: Boolean = false) {
        MDKTracker.traceVerify(1, 9)
        ManMachineVerify.verify(
            "/device/api/preGrantByTicket",
            "device_grant", null, phoneNumber, null, object :
            ManMachineVerify.MMVerifyCallback {
                // The header produced by the passed check is forwarded as the last argument of the
                // pre-grant request.
                override fun passed(header: String) {
                    //验证行为验证码  参数替换为后端返回的验证header
                    realGetCode(way, isAccountVerify, header)
                }
            })
    }

    private fun realGetCode(way: String, isAccountVerify: Boolean, header: String) {
        compositeSubscription.add(
            mModel.preGrant(
                MDKConfig.getInstance().gameConfig.deviceId,
                way,
                if (isAccountVerify) {
                    MDKConfig.getInstance().tempAccount.deviceGrantTicket
                } else {
                    MDKConfig.getInstance().currentAccount.deviceGrantTicket
                },
                header
            ).subscribe(object : ProgressSubscriber<PreGrantEntity>() {
                override fun call(t: PreGrantEntity?) {
                    // A null response leaves the previous ticket in place and does not notify the
                    // activity.
                    t ?: return
                    ticket = t.ticket
                    mActivity.getCodeSuccess()
                    MDKTracker.traceVerify(1, 10)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Clearing the ticket makes a later grant stop at the "no_captcha" toast
                    // instead of sending an old ticket.
                    ticket = ""
                    MDKTracker.traceVerify(1, 11)
                }
            })
        )
    }

    fun grant(type: Int, code: String?) {

        // The ticket check runs before the code check, so with both missing the user sees
        // "no_captcha".
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }

        MDKTracker.traceVerify(1, 12)

        // TextUtils.isEmpty is true for null, so code is non-null once the check above has passed.
        compositeSubscription.add(mModel.grant(ticket, code!!)
            .subscribe(object : ProgressSubscriber<GrantEntity>() {
                override fun call(t: GrantEntity?) {
                    t?.let {
                        // The token is set and saved before verifySuccess is called, so onDestroy
                        // later finds a non-empty token.
                        MDKConfig.getInstance().currentAccount.token = it.gameToken
                        DBManager.getInstance().saveOrUpdate(MDKConfig.getInstance().currentAccount)
                        mActivity.verifySuccess()
                        MDKTracker.traceVerify(1, 13)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    MDKTracker.traceVerify(1, 14)
                }
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Either condition is enough to remove the account; for example, a saved token with
        // activity.verifySuccess false still deletes the database row and then clears the config.
        if (MDKConfig.getInstance().currentAccount?.token.isNullOrEmpty() || !activity.verifySuccess) {
            // 如果token为空说明当前账号没有登陆成功，这时移除该账号;如果验证失败，则移除该账号
            MDKConfig.getInstance().currentAccount?.let {
                DBManager.getInstance().deleteById(it.id)
            }
            // 清除SDK中的数据
            MDKConfig.getInstance().clearCurrentAccount()
        }
    }

}
