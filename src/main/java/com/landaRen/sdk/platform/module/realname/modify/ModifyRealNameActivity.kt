/*
 * Runs a screen where a logged-in account changes its real name and identity number. The
 * constructor installs ModifyRealNameLayout and wires its callbacks. Confirming checks the input,
 * then either sends the change directly or first routes the user through SafetyVerifyActivity
 * using the account's phone or verified e-mail. A ticket from ModifyRealNameService is shared by
 * verification and the modify request, and its expiry clears it and restarts verification. The
 * verification result returns through onActivityResult, and a successful change either goes on to
 * face verification or finishes login.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Hosted inside SdkActivity: it takes that activity and the launching intent, and draws into the
 * host with setContentView.
 */
class ModifyRealNameActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity, intent) {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * Starts SdkActivity from the configured activity with a "model" extra naming this class
         * and the account entity. NEW_TASK lets the start work from any context, and CLEAR_TOP
         * removes activities above an existing SdkActivity in the task.
         */
        fun navigate(entity: PhoneLoginEntity) {
            val intent = Intent(
                MDKConfig.getInstance().activity, SdkActivity::class.java
            )
            intent.putExtra(
                "model", "com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity"
            )
            intent.putExtra("entity", entity)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }

    /**
     * Precondition: the intent must carry a serializable "entity". A missing extra, or one of
     * another type, makes this cast throw during construction.
     */
    private val entity: PhoneLoginEntity = intent.extras?.getSerializable("entity") as PhoneLoginEntity
    /**
     * An empty string means no ticket is held. startVerify and modifyRealName test against empty,
     * and ticketExpired resets to it.
     */
    var ticket: String = ""
        get() {
            // Each accessor and method here first asks m__m whether its index is redirected. If
            // so, it returns whatever invocationDispatch gives and skips the body below.
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, value)
                return
            }
            field = value
        }
    private val modifyRealNameLayout = ModifyRealNameLayout(sdkActivity)

    /**
     * Set only when onVerify starts verification, so readers that can run without that, such as
     * onTicketExpired, check ::currentConfig.isInitialized first.
     */
    private lateinit var currentConfig: SafetyVerifyActivity.VerifyConfig
    /**
     * True only after SafetyVerifyActivity returned RESULT_OK, and reset to false on cancel or on
     * an invalid ticket.
     */
    var isVerified = false
        get() {
            if (m__m?.isRedirect(2) == true) {
                return m__m?.invocationDispatch(2, this, ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(3) == true) {
                m__m?.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    init {
        sdkActivity.setContentView(modifyRealNameLayout)
        ModifyRealNameService.setTraceType(2)
        MDKTracker.traceRealName(2, 1)
        modifyRealNameLayout.setActionListener(object : ModifyRealNameLayout.ActionListener {
            override fun onVerify(realName: String, identityCode: String) {
                if (inputInvalid(realName, identityCode)) return
                // Verification is skipped only when a ticket is held and the last verification
                // succeeded. For example, after RESULT_OK, a second tap with the ticket still set
                // goes straight to modifyRealName.
                if (ticket == "" || !isVerified) {
                    val phone = if (!TextUtils.isEmpty(entity.account.mobile)) {
                        entity.account.mobile
                    } else {
                        ""
                    }
                    // The e-mail counts only when emailVerify is "1". An unverified address is
                    // treated as absent.
                    val email = if (!TextUtils.isEmpty(entity.account.email) && entity.account.emailVerify == "1") {
                        entity.account.email
                    } else {
                        ""
                    }
                    // With neither channel there is nothing to verify against, so the change is
                    // sent directly. modifyRealName fetches a ticket if none is held.
                    if (phone == "" && email == "") {
                        modifyRealName()
                        return
                    }
                    // The config takes the ticket as it is now, which may be empty. startVerify
                    // fills config.ticket after fetching one.
                    currentConfig = verifyConfig(phone, email, entity)
                    startVerify(sdkActivity, entity, currentConfig)
                    return
                }
                modifyRealName()
            }

            // This opens the real-name question web page in navigation mode and leaves this screen
            // in place.
            override fun onClose() {
                WebManager.getInstance()
                    .load(MdkDomain.webRealNameQuestion, null, null, ExWebView.Type.NAVIGATION, "", false)
            }

            override fun onBack() {
                TwoBottomBtnDialog(getSdkActivity(),
                    object : TwoBottomBtnDialog.OnClick {
                        override fun onClick(index: Int) {
                            // Only the left button abandons the flow. Any other index leaves the
                            // user on this screen.
                            if (index == TwoBottomBtnDialog.LEFT) {
                                RealNameManager.getInstance().callback(false)
                                // An empty backModel leaves nothing to return to, so the login UI
                                // is shown. Otherwise the host handles the back press.
                                if (TextUtils.isEmpty(backModel)) {
                                    LoginManager.getInstance().showLoginUI()
                                } else {
                                    getSdkActivity().onCodeBackPressed(true)
                                }
                            }
                        }
                    },
                    String.format(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")),
                    MDKTools.getString("ensure_back"),
                    MDKTools.getString("realname_continue")).show()
            }

        })
    }

    /**
     * 启动verify
     */
    private fun startVerify(
        sdkActivity: SdkActivity, entity: PhoneLoginEntity, config: SafetyVerifyActivity.VerifyConfig
    ) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, sdkActivity, entity, config)
            return
        }
        // Without a ticket, one is requested first, and navigation waits for its callback, which
        // stores the ticket both in the field and in config. The navigate call below runs only
        // when a ticket was already held.
        if (ticket == "") {
            ModifyRealNameService.requestTicket(
                entity.account.uid,
                entity.account.token
            ) {
                ticket = it
                config.ticket = it
                SafetyVerifyActivity.navigate(mSdkActivity, config)
            }
            return
        }
        SafetyVerifyActivity.navigate(mSdkActivity, config)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(5, this, requestCode, resultCode, data)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for SafetyVerifyActivity.REQUEST_CODE are handled here. Other request codes
        // go to super and nothing else.
        if (requestCode == SafetyVerifyActivity.REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    isVerified = true
                    modifyRealName()
                }
                Activity.RESULT_CANCELED -> {
                    isVerified = false
                    // Cancel drops the ticket, so the next confirm fails the ticket test in
                    // onVerify and goes through verification again with a fresh ticket.
                    ticketExpired()
                }
                // An invalid ticket shows the optional message, drops the ticket and restarts
                // verification, which fetches a fresh ticket first.
                SafetyVerifyManager.RESULT_TICKET_INVALID -> {
                    val msg = data?.getStringExtra("verify_other_msg")
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg)
                    }
                    isVerified = false
                    ticketExpired()
                    startVerify(sdkActivity, entity, currentConfig)
                }
                else -> {}
            }
        }
    }

    private fun modifyRealName() {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, ArrayHelper.EMPTY)
            return
        }
        // The input is re-read from the layout instead of being passed in, because callers such as
        // onActivityResult hold no input of their own.
        val realName = modifyRealNameLayout.realName()
        val identityCode = modifyRealNameLayout.identityCode()
        if (inputInvalid(realName, identityCode)) return
        // A ticket is needed for the request. With none held, for example on the path with no
        // phone and no e-mail, one is fetched and the request is sent from its callback.
        if (TextUtils.isEmpty(ticket)) {
            ModifyRealNameService.requestTicket(
                entity.account.uid,
                entity.account.token
            ) {
                ticket = it
                modifyRealRequest(realName, identityCode)
            }
        } else {
            modifyRealRequest(realName, identityCode)
        }
    }

    private fun modifyRealRequest(realName: String, identityCode: String) {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, realName, identityCode)
            return
        }
        MDKTracker.traceRealName(2, 16)
        ModifyRealNameService.modifyRealName(ticket,
            realName, identityCode, object : ModifyRealNameService.ModifyRealNameCallback {
                override fun onSuccess(result: ModifyRealNameEntity?) {
                    ToastUtils.show(MDKTools.getString("realname_success"))
                    MDKTracker.traceRealName(2, 17)
                    // The result may be null, and its nulls are passed on as they are. The entity
                    // is updated before needRealPerson is checked, so the check sees the returned
                    // values.
                    entity.updateRealPeopleInfo(result?.operation, result?.realName, result?.identityCode)
                    if (entity.needRealPerson()) {
                        FaceVerifyActivity.navigate(entity)
                        return
                    }
                    // With no face check needed, login completes with the stored uid and token and
                    // the host goes back.
                    LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
                    mSdkActivity.onCodeBackPressed()
                }

                // An expired ticket is cleared and verification restarts with the same config; with
                // no config (no phone or e-mail to verify by) the next confirm gets a new ticket.
                override fun onTicketExpired() {
                    MDKTracker.traceRealName(2, 18)
                    ticketExpired()
                    if (::currentConfig.isInitialized) startVerify(sdkActivity, entity, currentConfig)
                }

                // Failure only traces. The ticket and isVerified are kept, so a retry reuses them.
                override fun onFailed() {
                    MDKTracker.traceRealName(2, 18)
                }
            })
    }

    /**
     * Returns true and shows a toast for the first failing check, in this order: empty name, empty
     * id, name shorter than 2, then id length. Only an id of 15 or 18 characters with a valid x
     * position passes. Example: name "Li" with a 17-character id matches no branch and falls
     * through to the "invaild_realname" toast.
     */
    private fun inputInvalid(realName: String?, identityCode: String?): Boolean {
        if (m__m?.isRedirect(8) == true) {
            return m__m?.invocationDispatch(8, this, realName, identityCode) as Boolean
        }
        // Null input counts as invalid and shows no toast.
        if (realName == null || identityCode == null) return true

        when {
            realName.isEmpty() -> {
                ToastUtils.show(MDKTools.getString("name_empty"))
                return true
            }
            identityCode.isEmpty() -> {
                ToastUtils.show(MDKTools.getString("realname_empty"))
                return true
            }
            realName.length < 2 -> {
                ToastUtils.show(MDKTools.getString("invaild_name"))
                return true
            }
            // This is the only branch that can return false. A correct length with a misplaced x
            // leaves the when and reaches the generic toast below.
            identityCode.length == 18 || identityCode.length == 15 -> {
                if (isValidXNumber(identityCode)) {
                    return false
                }
            }
        }
        ToastUtils.show(MDKTools.getString("invaild_realname"))
        return true
    }

    private fun ticketExpired() {
        if (m__m?.isRedirect(9) == true) {
            m__m?.invocationDispatch(9, this, ArrayHelper.EMPTY)
            return
        }
        // Only the ticket is cleared. Callers set isVerified themselves.
        ticket = ""
    }

    private fun verifyConfig(
        phone: String, email: String, entity: PhoneLoginEntity
    ): SafetyVerifyActivity.VerifyConfig {
        if (m__m?.isRedirect(10) == true) {
            return m__m?.invocationDispatch(10, this, phone, email, entity) as SafetyVerifyActivity.VerifyConfig
        }
        return SafetyVerifyActivity.VerifyConfig(
            phone, email,
            ticket, entity
        )
    }

    private fun isValidXNumber(identityCode: String): Boolean {
        if (m__m?.isRedirect(11) == true) {
            return m__m?.invocationDispatch(11, this, identityCode) as Boolean
        }
        // Case-insensitive check: an x or X is allowed only once and only as the last character.
        // Example: "…123X" passes. An x at index 2 fails because indexOf finds it before the last
        // index. Two x's fail because indexOf finds the first one. Digits are not checked here.
        if (identityCode.lowercase().contains("x")) {
            return identityCode.lowercase().endsWith("x") && identityCode.lowercase()
                .indexOf("x") == identityCode.length - 1
        }
        return true
    }
}
