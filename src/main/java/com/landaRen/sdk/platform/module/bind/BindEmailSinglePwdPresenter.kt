/*
 * Drives the screen that binds a guest session to an email-and-password account, turning user
 * input into network calls on the model and results back into activity updates. Credentials pass a
 * human-verification step, a login that stores the resulting account as MDKConfig's tempAccount,
 * then optional device-grant or safe-phone steps, and finally either real-name entry or the bind
 * request. startBinding and goRealName both read tempAccount, so realLogin or finish must have set
 * it first. Every method and anonymous callback first asks its RuntimeDirector whether to hand the
 * call off, and returns without running its own body if so.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONObject

import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.module.login.LoginManager

/**
 * The presenter owns the model instance it passes to the base class and reaches the screen through
 * mActivity; each subscription goes into compositeSubscription, which is managed by the base
 * class.
 */
class BindEmailSinglePwdPresenter(activity: BindEmailSinglePwdActivity) : BaseRegisterEmailPresenter<BindEmailSinglePwdActivity>(activity, BindEmailSinglePwdModel()) {

    /**
     * TYPE_GEE and TYPE_ALI are the type codes handed to the activity's startMMT to pick which
     * challenge to show; startMMT below chooses between them from the server's isGee flag.
     */
    companion object {
        const val TYPE_GEE = 1
        const val TYPE_ALI = 2

        // Hotfix hook, set by the patch runtime to redirect calls
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun sendCaptcha(email: String?, mmtKey: String?, geetestChallenge: String?, geetestValidate: String?, geetestSeccode: String?) {
        // Each method's redirect index is fixed: 0 here, then 1 through 8 for the later methods in
        // file order, so a dispatched call can be told apart by its index.
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, email, mmtKey, geetestChallenge, geetestValidate, geetestSeccode)
            return
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }

        var mmtEntity: MMTEntity? = null
        // A verification payload is attached only when the key is present and the StringUtils
        // check on the three Geetest values passes; otherwise the captcha request is sent with a
        // null MMTEntity.
        if (!TextUtils.isEmpty(mmtKey) && !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
            mmtEntity = MMTEntity()
            mmtEntity.key = mmtKey!!
            mmtEntity.setGeetestChallenge(geetestChallenge!!)
            mmtEntity.setGeetestValidate(geetestValidate!!)
            mmtEntity.setGeetestSeccode(geetestSeccode!!)
        }

        // On success the toast's format string receives the email, and the activity is told the
        // captcha was sent; failures are left to ProgressSubscriber's own handling.
        compositeSubscription.add(mModel.sendEmailCaptcha("regist", email!!, mmtEntity).subscribe(object : ProgressSubscriber<Any>() {
            // Each anonymous callback carries its own redirect field, separate from the
            // companion's, and numbers its own methods from 0.
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun call(aObject: Any?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, aObject)
                    return
                }
                ToastUtils.show(String.format(MDKTools.getString("send_mail_success"), email))
                mActivity.getCaptchaSuccess()
            }

        }))
    }

    fun startMMT(email: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, email)
            return
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }

        // A null entity ends the flow silently, with no message to the user.
        compositeSubscription.add(mModel.createMMT("2").subscribe(object : ProgressSubscriber<CreateMMTEntity>() {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun call(createMMTEntity: CreateMMTEntity?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, createMMTEntity)
                    return
                }
                if (createMMTEntity == null) {
                    return
                }
                // Geetest challenges get a JSON config and no Ali scene; the other branch passes
                // only the Ali scene string through the named ali argument.
                if (createMMTEntity.isGee) {
                    mActivity.startMMT(TYPE_GEE, createMMTEntity.toGeeJson())
                } else {
                    mActivity.startMMT(TYPE_ALI, ali = createMMTEntity.mmtData?.aliScene!!)
                }

            }
        }))
    }

    fun login(username: String?, password: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, username, password)
            return
        }
        // Validation runs in order, username empty, password empty, then password length, and
        // stops at the first failure with one toast, so no request is made on bad input.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // The minimum length is 6, so "abc12" (5 characters) is rejected and "abc123" goes on to
        // verification.
        if (password!!.length < 6) {
            ToastUtils.show(MDKTools.getString("invaild_password"))
            return
        }
        // Login waits for human verification; only the passed callback continues, and it forwards
        // the header it gets to realLogin for the login request.
        ManMachineVerify.verify(mActivity!!.sdkActivity, "/shield/api/login", "login", null, null, username, object : ManMachineVerify.MMVerifyCallback {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun passed(header: String) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, header)
                    return
                }
                realLogin(username, password, header)
            }
        })
    }

    private fun realLogin(username: String?, password: String, header: String) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, username, password, header)
            return
        }
        compositeSubscription.add(mModel.login(username, password, header)
                .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity!!.sdkActivity) {
                    @JvmField
                    var m__m: RuntimeDirector? = null

                    // Builds the account from the login response and stores it as tempAccount
                    // before branching, because startBinding and the real-name flow later read it
                    // from there.
                    override fun call0(parentEntity: PhoneLoginEntity) {
                        val director = m__m
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, parentEntity)
                            return
                        }
                        val loginEntity = parentEntity.account
                        val currentAccount = loginEntity!!.toAccount()
                        currentAccount.loginAccount = username
                        currentAccount.type = Account.TYPE_ACCOUNT
                        MDKConfig.getInstance().tempAccount = currentAccount

                        // Device grant is checked before the safe-mobile flag, so when the server
                        // sets both, only login verification runs. The back intent names this
                        // activity and carries the credentials, so that flow has what it needs to
                        // return here.
                        if (parentEntity.isDeviceGrantRequired) {
                            val back = Intent()
                            back.putExtra("back_model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
                            back.putExtra("username", username)
                            back.putExtra("password", password)
                            back.putExtra("bind_single_type", true)
                            LoginManager.getInstance().startLoginVerify(mActivity!!.sdkActivity, loginEntity.verifyMobile,
                                    loginEntity.verifyType, !TextUtils.isEmpty(loginEntity.mobile), !TextUtils.isEmpty(loginEntity.safeMobile),
                                    back, parentEntity)
                        } else if (parentEntity.isSafeMobileRequired) {
                            // The form is hidden while the safe-phone flow is shown. Success and
                            // failure both show it again, but verifyEmailClose finishes the whole
                            // activity instead.
                            mActivity!!.mLayout?.setVisibility(View.GONE)
                            BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                                @JvmField
                                var m__m: RuntimeDirector? = null

                                override fun onSuccess() {
                                    val director = m__m
                                    if (director != null && director.isRedirect(0)) {
                                        director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                                        return
                                    }
                                    // Binding or real-name starts first and the form is then made
                                    // visible again.
                                    goBindOrRealName(loginEntity, currentAccount, username, password)
                                    mActivity!!.mLayout?.setVisibility(View.VISIBLE)
                                }

                                override fun onFailed() {
                                    val director = m__m
                                    if (director != null && director.isRedirect(1)) {
                                        director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                                        return
                                    }
                                    mActivity!!.mLayout?.setVisibility(View.VISIBLE)
                                }

                                override fun verifyEmailClose() {
                                    val director = m__m
                                    if (director != null && director.isRedirect(2)) {
                                        director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                                        return
                                    }
                                    mActivity!!.sdkActivity.finish()
                                }

                            }, currentAccount.uid, currentAccount.token, currentAccount.email)

                        } else {
                            goBindOrRealName(loginEntity, currentAccount, username, password)
                        }
                    }

                    // Supplies the message shown by the progress subscriber while the login
                    // request runs.
                    override fun getNoticeText(): String {
                        val director = m__m
                        if (director != null && director.isRedirect(1)) {
                            return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                        }
                        return MDKTools.getString("phone_message_request")
                    }
                }))
    }

    private fun goBindOrRealName(loginEntity: LoginEntity, currentAccount: Account, username: String?, password: String) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, loginEntity, currentAccount, username, password)
            return
        }
        // An account that already passed real-name goes straight to binding. Otherwise the
        // real-name screen opens in bind mode with the credentials, uid and token, so it can come
        // back to this activity to finish.
        if (loginEntity.isRealName) {
            startBinding()
        } else {
            val intent = Intent()
            intent.putExtra("username", username)
            intent.putExtra("password", password)
            intent.putExtra("uid", currentAccount.uid)
            intent.putExtra("token", currentAccount.token)
            intent.putExtra("bind_single_type", true)
            RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity", intent, RealNameManager.TYPE_BIND)
        }
    }

    /**
     * This runs when verification hands back a PhoneLoginEntity. It sets tempAccount exactly as
     * realLogin does (loginAccount and TYPE_ACCOUNT) before choosing between binding and real-name.
     */
    override fun finish(email: String?, password: String?, entity: PhoneLoginEntity) {
        // Unlike realLogin, this path checks no device-grant or safe-mobile flags. goRealName
        // reads uid and token from the tempAccount set just above, so the assignment must come
        // first.
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, email, password, entity)
            return
        }
        val currentAccount = entity.account!!.toAccount()
        currentAccount.loginAccount = email
        currentAccount.type = Account.TYPE_ACCOUNT
        MDKConfig.getInstance().tempAccount = currentAccount

        if (entity.account!!.isRealName) {
            startBinding()
        } else {
            goRealName(email, password)
        }
    }

    /**
     * Email and password are taken only to match the base signature; just the challenge type,
     * Geetest JSON and Ali scene reach the activity.
     */
    override fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String, password: String) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, type, gee, ali, email, password)
            return
        }
        mActivity!!.startMMT(type, gee, ali)
    }

    fun startBinding() {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        // guest_id comes from currentAccount, the guest session being replaced, while aid and
        // token come from tempAccount. The map is signed by HttpCompleteUtils.completeSign before
        // it is sent.
        val data = HashMap<String, Any>()
        data.put("guest_id", MDKConfig.getInstance().currentAccount.uid)
        data.put("device", MDKConfig.getInstance().gameConfig.deviceId)
        data.put("aid", MDKConfig.getInstance().tempAccount.uid)
        data.put("region", MDKConfig.getInstance().gameConfig.region)
        data.put("token", MDKConfig.getInstance().tempAccount.token)
        compositeSubscription.add(mModel.bind(HttpCompleteUtils.completeSign(data)).subscribe(object : ProgressSubscriber<Any>() {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun call(o: Any?) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, o)
                    return
                }
                val guestUid = MDKConfig.getInstance().currentAccount.uid
                val uid = MDKConfig.getInstance().tempAccount.uid
                val token = MDKConfig.getInstance().tempAccount.token
                // The guest uid, new uid and token are read before temp2Current() because that
                // call replaces currentAccount with tempAccount. Read afterwards, guestUid would hold
                // the new account's uid instead of the guest's.
                MDKConfig.getInstance().temp2Current()
                // After the switch the new current account is saved, the stored guest is deleted
                // and the screen closes, before the outside callbacks run.
                DBManager.getInstance().saveOrUpdate(MDKConfig.getInstance().currentAccount)
                DBManager.getInstance().deleteGuest()
                mActivity!!.getSdkActivity().finish()

                // The bind and real-name callbacks fire only when the new account already has a
                // mobile number or identity card, and both are given the new uid, not the guest's.
                if (!TextUtils.isEmpty(MDKConfig.getInstance().currentAccount.mobile)) {
                    InitManager.callBindCallback(uid)
                }

                if (!TextUtils.isEmpty(MDKConfig.getInstance().currentAccount.identityCard)) {
                    InitManager.callRealNameCallback(uid)
                }

                // The success tips get the login name along with both uids and the token, using
                // values read before the account switch.
                BindManager.getInstance().bindSuccessTips(MDKConfig.getInstance().currentAccount.loginAccount,
                        guestUid, uid, token)
            }

            override fun getNoticeText(): String {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                }
                return MDKTools.getString("bind_request")
            }

            override fun onError(e: Throwable?) {
                val director = m__m
                if (director != null && director.isRedirect(2)) {
                    director.invocationDispatch(2, this, e)
                    return
                }
                // A failed bind clears tempAccount, so no half-finished login is left staged, and
                // then hands the error to the base subscriber's handling.
                MDKConfig.getInstance().tempAccount = null
                super.onError(e)
            }
        }))
    }

    /**
     * Same intent as the real-name branch of goBindOrRealName, except uid and token come from
     * tempAccount instead of a passed Account.
     */
    private fun goRealName(email: String?, password: String?) {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            director.invocationDispatch(8, this, email, password)
            return
        }
        val intent = Intent()
        intent.putExtra("username", email)
        intent.putExtra("password", password)
        intent.putExtra("uid", MDKConfig.getInstance().tempAccount.uid)
        intent.putExtra("token", MDKConfig.getInstance().tempAccount.token)
        intent.putExtra("bind_single_type", true)
        RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity", intent, RealNameManager.TYPE_BIND)
    }
}
