/*
 * Asks the player, through a two-button RealNameTipsLayout, whether to reactivate the account in
 * MDKConfig.loggingAccount; navigate opens this screen inside SdkActivity. The right button posts
 * uid, token and reactivate ticket to AccountService.reactivate. Its success, the left button and
 * the back key all end in back, which clears loggingAccount and picks the next screen.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import rx.subscriptions.CompositeSubscription

/**
 * Asks whether to reactivate the frozen account of a login (MDKConfig.loggingAccount). Reactivated,
 * the login starts again where it started: on the back_model screen, or as an auto-login when
 * there is none. Cancelled, the same screen (or the login screens) opens.
 */
class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent),
    RealNameTipsLayout.Action {

    companion object {
        /**
         * SdkActivity builds the screen named by the model extra. back_model is set only when it
         * is non-empty, so null and an empty string both mean there is no return screen.
         */
        fun navigate(backModel: String? = null) {
            val activity = MDKConfig.getInstance().activity
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(intent)
        }
    }

    private val compositeSubscription = CompositeSubscription()

    init {
        val layout = RealNameTipsLayout(
            sdkActivity, MDKTools.getString("reactivate_notice"),
            MDKTools.getString("cancel"), MDKTools.getString("reactivate")
        )
        sdkActivity.setContentView(layout)
        layout.setAction(this)
    }

    override fun onLeftClick() {
        back(false)
    }

    override fun onRightClick() {
        // When no login is in progress, the tap counts as a cancel: back(false) runs and no
        // request is sent.
        val account = MDKConfig.getInstance().loggingAccount ?: return back(false)
        val params = mapOf(
            "uid" to account.uid,
            "token" to account.token,
            "reactivate_ticket" to account.reactivateTicket
        )
        // The request is held in compositeSubscription, which onDestroy unsubscribes. On success
        // the toast shows first, then back(true) runs.
        compositeSubscription.add(AccountService.reactivate(params).subscribe(object : ProgressSubscriber<Any>() {
            override fun getNoticeText(): String = MDKTools.getString("reactivate_request")

            override fun call(t: Any?) {
                ToastUtils.show(MDKTools.getString("reactivate_success"))
                back(true)
            }
        }))
    }

    override fun interceptBackPressed(): Boolean {
        back(false)
        return true
    }

    private fun back(reactivated: Boolean) {
        MDKConfig.getInstance().loggingAccount = null
        // With a back_model, the reactivated flag is not used and the screen returns there either
        // way. Without one, the SDK screen finishes and login restarts: as an auto-login after a
        // reactivation, or as the login choice after a cancel.
        if (!TextUtils.isEmpty(backModel)) {
            mSdkActivity.onCodeBackPressed(true)
            return
        }
        mSdkActivity.finish()
        if (reactivated) {
            LoginManager.getInstance().autoLogin()
        } else {
            LoginManager.getInstance().selectUi()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.unsubscribe()
    }
}
