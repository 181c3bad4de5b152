/*
 * Shows a phone-code verification screen inside an SdkActivity and routes the user onward once the
 * code is accepted. It runs in one of two modes, TYPE_BIND or TYPE_SAFETY, read from the launching
 * Intent together with the bind and safety flags, the phone and a PhoneLoginEntity. The init block
 * builds an AccountVerifyLayout and wires its listeners to the presenter (getCode, grant) and to
 * LoginManager (mode switch). On success, verifySuccess either continues the login flow or goes
 * back, and getBackModel/getBackData decide where back leads and what extras travel with it.
 */
package com.landaRen.sdk.platform.module.other

import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<AccountVerifyPresenter>(sdkActivity, intent) {
    /**
     * Every accessor and method here first reads the shared m__m. When it is non-null and
     * isRedirect is true for that member's own index, the call goes to invocationDispatch with
     * this and the arguments, and that result replaces the body. With m__m null, the default, each
     * member runs its plain body.
     */
    var mLayout: AccountVerifyLayout? = null
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as AccountVerifyLayout?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
                return
            }
            field = value
        }
    /**
     * Holds TYPE_BIND (1) or TYPE_SAFETY (2). The default is replaced in init, and the value picks
     * the code channel, the back rules and the mode that the switch moves to.
     */
    var type = TYPE_BIND
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, value)
                return
            }
            field = value
        }
    var isBind = true
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Boolean
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, value)
                return
            }
            field = value
        }
    var isSafety = false
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Boolean
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, value)
                return
            }
            field = value
        }
    var phone = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                runtimeDirector.invocationDispatch(9, this, value)
                return
            }
            field = value
        }
    /**
     * Stays false until verifySuccess() runs, and is then copied into the back Intent as
     * "verify_success".
     */
    var verifySuccess = false
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
                runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Boolean
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
                runtimeDirector.invocationDispatch(11, this, value)
                return
            }
            field = value
        }

    /**
     * Assigned once in init from the "KEY_ENTITY" extra. It is later sent on to the real-name and
     * face screens and to startLoginVerify.
     */
    val entity: PhoneLoginEntity
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
                runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY) as PhoneLoginEntity
            } else field
        }

    /**
     * Called once a code request succeeded, and passes the event to the layout. If mLayout is
     * null, nothing happens.
     */
    fun getCodeSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, *ArrayHelper.EMPTY)
            return
        }
        mLayout?.startTime()
    }

    override fun getPresenter(): AccountVerifyPresenter {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, *ArrayHelper.EMPTY) as AccountVerifyPresenter
        } else AccountVerifyPresenter(this)
    }

    override fun getBackModel(): String? {
        // Fallback target used whenever backModel is empty.
        val model = "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, *ArrayHelper.EMPTY) as String?
        } else if (type == TYPE_BIND) {
            if (!TextUtils.isEmpty(backModel)) {
                backModel
            } else model
        } else {
            // 安全校验 已绑定时返回本页面
            if (isBind) {
                // In safety mode with a bound account, back points at this same class, and
                // getBackData supplies extras that reopen it in bind mode.
                AccountVerifyActivity::class.java.name
            } else {
                if (!TextUtils.isEmpty(backModel)) {
                    backModel
                } else model
            }
        }
    }

    override fun getBackData(): Intent? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            return runtimeDirector.invocationDispatch(16, this, *ArrayHelper.EMPTY) as Intent?
        }

        /*
         * 返回规则 安全校验且已绑定时 返回绑定校验
         */
        return if (type == TYPE_SAFETY && isBind) {
            val intent = Intent()
            if (backIntent != null) {
                // backIntent extras are copied first, so the putExtra calls below override any
                // same-named keys such as "account_verify_type".
                intent.putExtras(backIntent)
            }
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("account_verify_type", TYPE_BIND)
            intent.putExtra("bind", isBind)
            intent.putExtra("safety", isSafety)
            intent.putExtra("phone", phone)
            intent.putExtra("KEY_ENTITY", entity)
            intent
        } else {
            // The safe calls mean a null backIntent returns null and nothing gets recorded.
            // Otherwise the same backIntent object is tagged and returned.
            backIntent?.putExtra("from_model", "account_verify")
            backIntent?.putExtra("verify_success", verifySuccess)
            backIntent
        }
    }

    fun verifySuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this, *ArrayHelper.EMPTY)
            return
        }
        // Set before any branch, so the flag is already true whenever getBackData builds its
        // extras afterwards.
        verifySuccess = true
        if (TextUtils.isEmpty(backModel)) {
            // With no backModel, the screen closes and the next step is chosen from the entity.
            sdkActivity.finish()
            val account = entity.account
            // Copies the current account's token onto the entity's account before the entity is
            // passed to the screens below.
            account.setToken(MDKConfig.getInstance().getCurrentAccount().getToken())
            // Checked in this order and only the first match runs: real-name binding, then
            // real-name modification, then face verification, otherwise the login result is
            // reported with the current uid and token.
            if (entity.needBindRealName()) {
                // 实名绑定
                RealNameManager.getInstance().open(RealNameManager.TYPE_LOGIN)
            } else if (entity.needModifyRealName()) {
                // 实名修改
                ModifyRealNameActivity.navigate(entity)
            } else if (entity.needRealPerson()) {
                // 活体验证
                FaceVerifyActivity.navigate(entity)
            } else {
                LoginManager.getInstance().loginResult(MDKConfig.getInstance().getCurrentAccount().getUid(), MDKConfig.getInstance().getCurrentAccount().getToken(), false)
            }
        } else {
            mSdkActivity.onCodeBackPressed()
        }
    }

    /**
     * Flips the mode: 1 gives 2, and any other value gives 1.
     */
    private fun getTheOtherType(): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, *ArrayHelper.EMPTY) as Int
        } else if (type == TYPE_BIND) TYPE_SAFETY else TYPE_BIND
    }

    /**
     * Without dispatch this always returns false, so the layout gets false for this flag.
     */
    private fun isLeftBtn(type: Int, isBind: Boolean, isSafety: Boolean): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            return runtimeDirector.invocationDispatch(18, this, type, isBind, isSafety) as Boolean
        }
        return false
    }

    companion object {
        /**
         * Values stored in the "account_verify_type" extra and compared against type.
         */
        const val TYPE_BIND = 1
        const val TYPE_SAFETY = 2
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    init {
        // Extras are read before mLayout is built because the layout's constructor takes type,
        // phone and the left-button flag. entity is read after the layout but before any listener
        // can run.
        type = getIntentExtras(Int::class.java, "account_verify_type") as Int
        isBind = getIntentExtras(Boolean::class.java, "bind") as Boolean
        isSafety = getIntentExtras(Boolean::class.java, "safety") as Boolean
        phone = getIntentExtras(String::class.java, "phone") as String
        mLayout = AccountVerifyLayout(sdkActivity, type, phone, isLeftBtn(type, isBind, isSafety))
        entity = getIntentExtras(PhoneLoginEntity::class.java, "KEY_ENTITY") as PhoneLoginEntity
        MDKTracker.traceVerify(1, 9)
        // Writes backModel into this.intent before it is passed on, so the screen opened for the
        // other mode keeps the same back target.
        mLayout?.switchListener = {
            if (!TextUtils.isEmpty(backModel)) {
                this.intent.putExtra("back_model", backModel)
            }
            LoginManager.getInstance().startLoginVerify(sdkActivity, phone, getTheOtherType(), isBind, isSafety, this.intent, entity)
        }
        mLayout?.getCodeListener = {
            mPresenter.getCode(phone, if (type == TYPE_BIND) "Way_BindMobile" else "Way_SafeMobile", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity" == backModel)
        }
        // Sends the entered code to the presenter along with the current mode.
        mLayout?.enterGameListener = { code -> mPresenter.grant(type, code) }
        // Called last, after every listener is attached, so the view shown already has its
        // callbacks.
        sdkActivity.setContentView(mLayout)
    }
}
