/*
 * Starts the account-binding flows. Each entry point either builds an Intent for SdkActivity, with
 * a screen class name under "model" plus the needed extras, or loads a bind URL in WebManager, and
 * launches it from the activity held by MDKConfig. Results come back through state kept on the
 * single BindManager: callback for guest and native binds, bindSafePhoneCallback and
 * verifyEmailCallback for the phone-after-email chain, and webBindCallback together with
 * webBindType for web pages. Methods and custom accessors first consult the companion's m__m; when
 * it redirects their index, invocationDispatch runs in place of the normal body. Callers set up a
 * callback through an entry method before callback, callbackFailed, bindWebFailed or
 * refreshUserData report into it.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.callback.VerifyEmailCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.sdk.platform.module.web.view.ExWebView
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 绑定业务类
 */
class BindManager private constructor() {
    /**
     * 绑定回调
     */
    @JvmField
    var callback: BindCallback? = null

    /**
     * 访客绑定手机号
     */
    var notice: String? = MDKTools.getString("guest_bind_phone_notice")
        get() {
            // Getter index 0, setter index 1. When m__m is set and redirects that index, the
            // dispatched value is used and the backing field is not touched. Within this class the
            // indexes are unique: 0 to 9 for property accessors and 10 to 29 for methods.
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    fun guestBindPhone(callback: BindCallback?, notice: String?) {
        m__m?.let {
            if (it.isRedirect(10)) {
                it.invocationDispatch(10, this, callback, notice)
                return
            }
        }
        guestBindPhone(callback)
        // Must run after the one-argument call, because that call resets notice to the default
        // guest_bind_phone_notice text; in the other order the caller's text would be overwritten.
        // The assignment still happens when the one-argument call returned early.
        this.notice = notice
    }

    fun guestBindPhone(callback: BindCallback?) {
        m__m?.let {
            if (it.isRedirect(11)) {
                it.invocationDispatch(11, this, callback)
                return
            }
        }
       
        // Checked before the callback is stored, so on this path the previously stored callback
        // stays in place and only the passed one hears the failure.
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed("please init first")
            return
        }
        // Resets notice on every call, so custom text set through the two-argument overload lasts
        // only until the next guestBindPhone call.
        this.notice = MDKTools.getString("guest_bind_phone_notice")
        // Stored before the init check, so even when init has not run, later callback or
        // callbackFailed reports go to this callback.
        this.callback = callback
        if (!InitManager.isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            // Returns without calling the callback; only the log line records this failure.
            return
        }
        //只有已登录状态才能绑定
        if (MDKConfig.getInstance().currentAccount != null && MDKConfig.getInstance().currentAccount.type == Account.TYPE_GUEST) {
            // 跳转绑定界面
            val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
            // The screen is named by a string, so a rename of that class is not caught by the
            // compiler here.
            intent.putExtra(
                "model",
                "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity"
            )
            // With FLAG_ACTIVITY_CLEAR_TOP, if an SdkActivity already sits in the target task, the
            // activities above it are finished.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            MDKConfig.getInstance().activity.startActivity(intent)
        } else {
            // No account, or an account that is not a guest, only shows a toast; the stored callback
            // gets neither success nor failure.
            ToastUtils.show(MDKTools.getString("guest_bind_failed"))
        }
    }

    /**
     * 绑定邮箱首页
     */
    fun bindEmail() {
        m__m?.let {
            if (it.isRedirect(12)) {
                it.invocationDispatch(12, this, *ArrayHelper.EMPTY)
                return
            }
        }
       
        // No init or account check runs here, unlike guestBindPhone; MDKConfig's activity is used
        // as it is.
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.BindEmailActivity"
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * 绑定 邮箱&手机号  单密码框
     */
    fun bindEmailSinglePwd(username: String, login: Boolean) {
        m__m?.let {
            if (it.isRedirect(13)) {
                it.invocationDispatch(13, this, username, login)
                return
            }
        }
       
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity"
        )
        // The login flag travels under the key bind_single_type, not under a key named login.
        intent.putExtra("bind_single_type", login)
        intent.putExtra("username", username)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * 绑定安全手机
     * 邮箱为空则直接绑定手机, 否则先验证邮箱再绑定手机
     */
    var bindSafePhoneCallback: BindSafePhoneCallback? = null
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as BindSafePhoneCallback?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(3)) {
                    it.invocationDispatch(3, this, value)
                    return
                }
            }
            field = value
        }

    fun bindSafePhone(
        bindSafePhoneCallback: BindSafePhoneCallback? = null,
        uid: String = "",
        token: String = "",
        email: String = ""
    ) {
        m__m?.let {
            if (it.isRedirect(14)) {
                it.invocationDispatch(14, this, bindSafePhoneCallback, uid, token, email)
                return
            }
        }
       
        // Stored on the singleton rather than captured, so the verify-email callbacks below report
        // to whatever bindSafePhoneCallback holds when they fire.
        this.bindSafePhoneCallback = bindSafePhoneCallback
        // TextUtils.isEmpty treats the default "" as empty, so callers that omit email go straight
        // to the phone screen, and any non-empty email opens the verify screen first. Example:
        // bindSafePhone(cb, "1", "t") launches BindSafePhoneActivity with uid "1" and token "t".
        if (TextUtils.isEmpty(email)) {
            bindMobile(uid, token)
        } else {
            verifyEmail(object : VerifyEmailCallback {
                // This object's own m__m, separate from the companion's, gates its three overrides
                // with indexes 0 to 2; it starts null.
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onSuccess() {
                    m__m?.let {
                        if (it.isRedirect(0)) {
                            it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                            return
                        }
                    }
                    // uid and token are captured from the outer call, so the phone screen receives
                    // the same values the email check used.
                    bindMobile(uid, token)
                }

                override fun onFailed() {
                    m__m?.let {
                        if (it.isRedirect(1)) {
                            it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                            return
                        }
                    }
                    
                    // Goes through instance rather than this manager, so if instance has been
                    // reassigned, the failure reaches that object's callback.
                    instance.bindSafePhoneCallback?.onFailed()
                }

                override fun verifyEmailClose() {
                    m__m?.let {
                        if (it.isRedirect(2)) {
                            it.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                            return
                        }
                    }
                    
                    instance.bindSafePhoneCallback?.verifyEmailClose()
                }
            }, uid, token, email)
        }
    }

    private fun bindMobile(uid: String = "", token: String = "") {
        m__m?.let {
            if (it.isRedirect(15)) {
                it.invocationDispatch(15, this, uid, token)
                return
            }
        }
       
        // 跳转绑定界面
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.BindSafePhoneActivity"
        )
        intent.putExtra("uid", uid)
        intent.putExtra("token", token)
        // Only FLAG_ACTIVITY_NEW_TASK is set, without CLEAR_TOP, so activities above an existing
        // SdkActivity are not finished by this launch.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     *  确定账号所属验证
     */
    var verifyEmailCallback: VerifyEmailCallback? = null
        get() {
            m__m?.let {
                if (it.isRedirect(4)) {
                    return it.invocationDispatch(4, this, *ArrayHelper.EMPTY) as VerifyEmailCallback?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(5)) {
                    it.invocationDispatch(5, this, value)
                    return
                }
            }
            field = value
        }
    private fun verifyEmail(
        verifyEmailCallback: VerifyEmailCallback? = null,
        uid: String,
        token: String,
        email: String
    ) {
        m__m?.let {
            if (it.isRedirect(16)) {
                it.invocationDispatch(16, this, verifyEmailCallback, uid, token, email)
                return
            }
        }
       
        // The callback reaches the screen only through this property, since the intent carries
        // just uid, token and email; a second verifyEmail call replaces it before the first screen
        // reports.
        this.verifyEmailCallback = verifyEmailCallback

        // 跳转绑定界面
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.VerifyEmailActivity"
        )
        intent.putExtra("uid", uid)
        intent.putExtra("token", token)
        intent.putExtra("email", email)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * 绑定 邮箱&手机号  两个密码框
     */
    fun bindEmailDoublePwd() {
        m__m?.let {
            if (it.isRedirect(17)) {
                it.invocationDispatch(17, this, *ArrayHelper.EMPTY)
                return
            }
        }
       
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.BindEmailDoublePwdActivity"
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * 绑定成功提示弹窗
     */
    fun bindSuccessTips(phone: String, guestId: String?, aid: String?, token: String?) {
        m__m?.let {
            if (it.isRedirect(18)) {
                it.invocationDispatch(18, this, phone, guestId, aid, token)
                return
            }
        }
       
        // 跳转绑定界面
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity"
        )
        // guestId, aid and token may be null; putExtra then stores a null String under that key.
        intent.putExtra("phone", phone)
        intent.putExtra("guest_id", guestId)
        intent.putExtra("aid", aid)
        intent.putExtra("token", token)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }


    /**
     * Chooses which account field bindWebFailed reports through getBindWebData. Each open*Web
     * method sets it before its login check; the default is TYPE_BIND_EMAIL_WEB.
     */
    var webBindType = TYPE_BIND_EMAIL_WEB
        get() {
            m__m?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(9)) {
                    it.invocationDispatch(9, this, value)
                    return
                }
            }
            field = value
        }


    companion object {
        /**
         * Shared by every redirect check in BindManager; it is null as declared, so each body runs
         * normally until something assigns it.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * 邮箱绑定
         */
        const val TYPE_BIND_EMAIL_WEB = 1

        /**
         * 手机绑定
         */
        const val TYPE_BIND_MOBILE_WEB = 2

        /**
         * 实名绑定
         */
        const val TYPE_BIND_REALNAME_WEB = 3

        /**
         * 邮箱验证
         */
        const val TYPE_VERIFY_EMAIL_WEB = 4

        /**
         * Filled from BindManagerHolder.holder when the companion's fields are initialized. As a
         * var it can be replaced, and getInstance and the verify-email callbacks then see the
         * replacement. The JvmName gives Java callers a getter named instance.
         */
        @get:JvmName("instance")
        var instance: BindManager = BindManagerHolder.holder

        fun getInstance(): BindManager = instance
    }


    fun openBindEmailWeb(callback: WebBindCallback) {
        m__m?.let {
            if (it.isRedirect(19)) {
                it.invocationDispatch(19, this, callback)
                return
            }
        }
       
        // Callback and type are replaced before the login check, so with no account the old
        // webBindCallback is dropped even though no page loads.
        webBindCallback = callback
        webBindType = TYPE_BIND_EMAIL_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }
        // MdkDomain.webBindEmail is used as a format string, filled positionally with the current
        // account's uid and then its token.
        val url = String.format(
            MdkDomain.webBindEmail,
            MDKConfig.getInstance().currentAccount.uid,
            MDKConfig.getInstance().currentAccount.token
        )
        // The page is loaded as ExWebView.Type.BIND, with empty strings and null for the remaining
        // load arguments.
        WebManager.getInstance().load(url, "", null, ExWebView.Type.BIND, "")
    }

    fun openBindMobileWeb(callback: WebBindCallback) {
        m__m?.let {
            if (it.isRedirect(20)) {
                it.invocationDispatch(20, this, callback)
                return
            }
        }
       
        // Same sequence as openBindEmailWeb, with TYPE_BIND_MOBILE_WEB and
        // MdkDomain.webBindMobile.
        webBindCallback = callback
        webBindType = TYPE_BIND_MOBILE_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }
        val url = String.format(
            MdkDomain.webBindMobile,
            MDKConfig.getInstance().currentAccount.uid,
            MDKConfig.getInstance().currentAccount.token
        )
        WebManager.getInstance().load(url, "", null, ExWebView.Type.BIND, "")
    }

    fun openRealNameWeb(callback: WebBindCallback) {
        m__m?.let {
            if (it.isRedirect(21)) {
                it.invocationDispatch(21, this, callback)
                return
            }
        }
       
        // Same sequence again, with TYPE_BIND_REALNAME_WEB and MdkDomain.webBindRealName.
        webBindCallback = callback
        webBindType = TYPE_BIND_REALNAME_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }
        val url = String.format(
            MdkDomain.webBindRealName,
            MDKConfig.getInstance().currentAccount.uid,
            MDKConfig.getInstance().currentAccount.token
        )
        WebManager.getInstance().load(url, "", null, ExWebView.Type.BIND, "")
    }

    fun openVerifyEmailWeb(callback: WebBindCallback) {
        m__m?.let {
            if (it.isRedirect(22)) {
                it.invocationDispatch(22, this, callback)
                return
            }
        }
       
        // Same sequence again, with TYPE_VERIFY_EMAIL_WEB and MdkDomain.webVerifyEmail.
        webBindCallback = callback
        webBindType = TYPE_VERIFY_EMAIL_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }
        val url = String.format(
            MdkDomain.webVerifyEmail,
            MDKConfig.getInstance().currentAccount.uid,
            MDKConfig.getInstance().currentAccount.token
        )
        WebManager.getInstance().load(url, "", null, ExWebView.Type.BIND, "")
    }


    fun callback(guestId: String?, aid: String?, token: String?) {
        m__m?.let {
            if (it.isRedirect(23)) {
                it.invocationDispatch(23, this, guestId, aid, token)
                return
            }
        }
       
        // With no stored BindCallback, the success goes to InitManager's user center callback
        // instead; when one is stored, only that callback is told.
        if (callback == null) {
            InitManager.callUserCenterCallback(guestId, aid, token)
        }
        callback?.onSuccess(guestId, aid, token)
    }

    fun callbackFailed() {
        m__m?.let {
            if (it.isRedirect(24)) {
                it.invocationDispatch(24, this, *ArrayHelper.EMPTY)
                return
            }
        }
       
        // Unlike callback, there is no InitManager fallback here: with no stored callback the
        // failure reaches no one, and the message is always "bind failed".
        callback?.onFailed("bind failed")
    }


    /**
     * Receives web bind results. The open*Web methods set it, and bindWebFailed and
     * refreshUserData read it when they report.
     */
    var webBindCallback: WebBindCallback? = null
        get() {
            m__m?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, *ArrayHelper.EMPTY) as WebBindCallback?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(7)) {
                    it.invocationDispatch(7, this, value)
                    return
                }
            }
            field = value
        }

    fun bindWebFailed() {
        m__m?.let {
            if (it.isRedirect(25)) {
                it.invocationDispatch(25, this, *ArrayHelper.EMPTY)
                return
            }
        }
       
        // Relies on getBindWebData's defaults, so the value reported is the current account's
        // stored field for webBindType, not fresh data, and it is null with no account. Example:
        // after openBindMobileWeb, the account's mobile is reported.
        webBindCallback?.onResult(getBindWebData(webBindType))
    }

    fun refreshUserData(type: Int) {
        m__m?.let {
            if (it.isRedirect(26)) {
                it.invocationDispatch(26, this, type)
                return
            }
        }
       
        // Unlike bindWebFailed, the field is chosen by the type argument, not webBindType, and it
        // is filled from the values checkUserState returns. Example: type 3 reports idcard.
        LoginManager.getInstance().checkUserState(object : CheckUserStateCallback {
            @JvmField
            var m__m: RuntimeDirector? = null

            // This object's own m__m gates onResult with index 0, independent of the companion's
            // m__m.
            override fun onResult(
                email: String?,
                mobile: String?,
                idcard: String?,
                emailVerify: String?
            ) {
                m__m?.let {
                    if (it.isRedirect(0)) {
                        it.invocationDispatch(0, this, email, mobile, idcard, emailVerify)
                        return
                    }
                }
               
                // webBindCallback is read when the result arrives, so a callback set after
                // refreshUserData was called is the one notified.
                webBindCallback?.onResult(getBindWebData(type, email, mobile, idcard, emailVerify))
            }
        })
    }

    /**
     * The default arguments are evaluated at each call from the current account; the ?. operators
     * make all four null when there is no account.
     */
    private fun getBindWebData(
        type: Int,
        email: String? = MDKConfig.getInstance().currentAccount?.email,
        mobile: String? = MDKConfig.getInstance().currentAccount?.mobile,
        idcard: String? = MDKConfig.getInstance().currentAccount?.identityCard,
        emailVerify: String? = MDKConfig.getInstance().currentAccount?.emailVerify,
    ): String? {
        m__m?.let {
            if (it.isRedirect(27)) {
                return it.invocationDispatch(27, this, type, email, mobile, idcard, emailVerify) as String?
            }
        }
       
        // Maps type to one of the arguments. Any value outside 1 to 4 falls back to email: for
        // example, type 0 returns the email argument.
        return when (type) {
            TYPE_BIND_EMAIL_WEB -> {
                email
            }
            TYPE_BIND_MOBILE_WEB -> {
                mobile
            }
            TYPE_BIND_REALNAME_WEB -> {
                idcard
            }
            TYPE_VERIFY_EMAIL_WEB -> {
                emailVerify
            }
            else -> {
                email
            }
        }
    }

    /**
     * 绑定taptap  用户中心
     */
    fun bindTaptap(macKey: String, kid: String) {
        m__m?.let {
            if (it.isRedirect(28)) {
                it.invocationDispatch(28, this, macKey, kid)
                return
            }
        }
       
        // 跳转绑定界面
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity"
        )
        // macKey and kid are passed through as extras without any emptiness check.
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * 绑定taptap  手机号
     */
    fun bindTaptapbyPhone(macKey: String?, kid: String?, backModel: String?) {
        m__m?.let {
            if (it.isRedirect(29)) {
                it.invocationDispatch(29, this, macKey, kid, backModel)
                return
            }
        }
       
        // 跳转绑定界面
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra(
            "model",
            "com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity"
        )
        // backModel travels under back_model, alongside the same mac_key and kid extras as
        // bindTaptap; all three may be null.
        intent.putExtra("back_model", backModel)
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * Holds the one BindManager built through the private constructor. The object is initialized
     * on first access, which the companion's instance initializer triggers. Its own m__m, at index
     * 0, can replace what the holder getter returns.
     */
    private object BindManagerHolder {
        @JvmField
        var m__m: RuntimeDirector? = null
        val holder: BindManager = BindManager()
            get() {
                m__m?.let {
                    if (it.isRedirect(0)) {
                        return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as BindManager
                    }
                }
                return field
            }
    }
}
