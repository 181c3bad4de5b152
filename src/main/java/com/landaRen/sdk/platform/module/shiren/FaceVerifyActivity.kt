package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.landaren.standin.FaceCheck
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyManager
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaren.combo.support.ToastUtils

/**
 * The real-person (face) check a login asks for (PhoneLoginEntity.needRealPerson), on
 * FaceVerifyLayout. With the player's consent it takes a real-person ticket, has the server start
 * the check, hands the ticket to the face check (the capture) and waits for the server's verdict
 * (WaitResultActivity); a passed check ends the login. Before a face is bound to the real name,
 * the player may correct that name first (a code check, then the form).
 */
class FaceVerifyActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent),
    FaceVerifyLayout.ActionListener {

    companion object {
        /** The real-person operation of a check against the face already bound; any other binds one. */
        const val VERIFY_REALPEOPLE_OPT = "VERIFY_PERSON"

        fun navigate(entity: PhoneLoginEntity) {
            val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
            intent.putExtra("model", FaceVerifyActivity::class.java.name)
            intent.putExtra("entity", entity)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }

    private val entity = intent.getSerializableExtra("entity") as PhoneLoginEntity
    private val layout: FaceVerifyLayout

    /** The ticket of a real-name correction, from its code check to its form. */
    private var modifyTicket = ""

    init {
        val account = entity.account
        layout = FaceVerifyLayout(sdkActivity, account.realName ?: "", account.identityCard ?: "",
            !isVerify() && (!TextUtils.isEmpty(account.mobile) || verifiedEmail() != ""))
        layout.setActionListener(this)
        sdkActivity.setContentView(layout)
    }

    private fun isVerify() = entity.realPersonOperation == VERIFY_REALPEOPLE_OPT

    private fun verifiedEmail() = if (entity.account.emailVerify == "1") entity.account.email ?: "" else ""

    override fun onVerify(name: String, number: String) {
        if (!layout.isAgreementChecked()) {
            ToastUtils.show(MDKTools.getString("real_people_agree_first"))
            return
        }
        val action = if (isVerify()) "verify_realperson" else "bind_realperson"
        RealPeopleService.requestTicket(entity.account.uid, entity.account.token, action) { ticket ->
            RealPeopleService.requestRealPerson(ticket, entity.realPersonOperation)
                .subscribe(object : ProgressSubscriber<RealPersonEntity>() {
                    override fun call(t: RealPersonEntity?) {
                        FaceCheck.start(mSdkActivity, MdkDomain.faceCheck, ticket, t?.certifyId, object : FaceCheck.Callback {
                            override fun onCaptured() {
                                WaitResultActivity.navigate(mSdkActivity, ticket, action)
                            }

                            override fun onFailed(reason: String?) {
                                ToastUtils.show(reason)
                            }
                        })
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // With no result the confirm failed, and its error was shown.
            WaitResultActivity.REQUEST_CODE -> when (resultCode) {
                WaitResultActivity.RESULT_OK -> passed()
                WaitResultActivity.RESULT_FAILED -> ToastUtils.show(MDKTools.getString("real_people_verify_failed"))
            }
            ModifyVerifyActivity.REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                ModifyRealPeopleActivity.navigate(mSdkActivity, modifyTicket)
            } else {
                if (resultCode == SafetyVerifyManager.RESULT_TICKET_INVALID) {
                    ToastUtils.show(data?.getStringExtra("verify_other_msg"))
                }
                modifyTicket = ""
            }
            ModifyRealPeopleActivity.REQUEST_CODE -> {
                modifyTicket = ""
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val realName = data.getStringExtra("realname") ?: ""
                    val identityCard = data.getStringExtra("identity_card") ?: ""
                    entity.updateRealPeopleInfo(data.getStringExtra("operation"), realName, identityCard)
                    layout.updateUserInfo(realName, identityCard)
                    if (!entity.needRealPerson()) {
                        passed()
                    }
                }
            }
        }
    }

    /**
     * The check passed: the login it held up counts now.
     */
    private fun passed() {
        LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
        LoginSuccessTipsManager.getInstance().showOld()
        mSdkActivity.finish()
    }

    override fun onModify() {
        val account = entity.account
        ModifyRealNameService.requestTicket(account.uid, account.token) { ticket ->
            modifyTicket = ticket
            ModifyVerifyActivity.navigate(mSdkActivity,
                ModifyVerifyActivity.VerifyConfig(account.mobile ?: "", verifiedEmail(), ticket, entity))
        }
    }

    /**
     * The player does not verify: the login does not count, and the login screen comes back.
     */
    override fun onCancel() {
        mSdkActivity.finish()
        LoginManager.getInstance().showLoginUI()
    }

    override fun onBack() {
        onCancel()
    }

    override fun interceptBackPressed(): Boolean {
        onBack()
        return true
    }

    override fun onHelp() = web(MdkDomain.webRealNameQuestion)

    override fun onShowRule() = web(MdkDomain.webAntiAddictionRule)

    override fun onShowUserAgreement() = web(MdkDomain.userAgreement)

    override fun onShowMinorPrivacy() = web(MdkDomain.webMinorPrivacy)

    override fun onShowFaceAgreement() = web(MdkDomain.webFaceAgreement)

    private fun web(url: String) {
        WebManager.getInstance().load(url, null, null, ExWebView.Type.NAVIGATION, "", false)
    }
}
