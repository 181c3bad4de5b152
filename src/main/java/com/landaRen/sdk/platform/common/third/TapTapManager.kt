package com.landaRen.sdk.platform.common.third

import android.app.Activity
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.taptap.sdk.LoginResponse
import com.taptap.sdk.TapTapSdk
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import rx.Observable
import rx.Subscription

/**
 * TapTap login: the TapTap sign-in SDK gives a TapTap session (kid, mac_key), and the account
 * server turns it into a login of the account the TapTap user is bound to.
 */
class TapTapManager private constructor() {
    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_CANCEL = 1
        const val CODE_FAILED = 2

        private val instance = TapTapManager()

        @JvmStatic
        fun getInstance(): TapTapManager = instance
    }

    /**
     * Initialises the sign-in SDK with the game's TapTap client id; a game without one offers no
     * TapTap login.
     */
    fun init() {
        val clientId = MDKConfig.getInstance().gameConfig?.taptapClientId
        if (!clientId.isNullOrEmpty()) {
            TapTapSdk.sdkInitialize(ComboApplication.getContext(), clientId)
        }
    }

    /**
     * Signs in with TapTap; the callback gets CODE_SUCCESS with the SDK's answer, CODE_CANCEL or
     * CODE_FAILED.
     */
    fun login(activity: Activity?, callback: (code: Int, response: LoginResponse?) -> Unit) {
        if (activity == null) {
            callback(CODE_FAILED, null)
            return
        }
        TapTapSdk.login(activity, object : TapTapSdk.LoginCallback {
            override fun onSuccess(response: LoginResponse) {
                callback(CODE_SUCCESS, response)
            }

            override fun onCancel() {
                callback(CODE_CANCEL, null)
            }

            override fun onError(error: Throwable) {
                LogUtils.w(error)
                callback(CODE_FAILED, null)
            }
        })
    }

    /** The sign-in screen's result, for the SDK. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TapTapSdk.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The login of a TapTap session; isLogin is true for a sign-in just made, false for a saved
     * session checked again.
     */
    fun compileTaptapModel(macKey: String?, kid: String?, isLogin: Boolean): Observable<PhoneLoginEntity> =
        AccountService.tapTapVerify(macKey, kid, isLogin)

    /**
     * Checks a saved TapTap session through the screen's model, with the loading toast; null when
     * there is no session to check or the screen is gone. API errors are left to onError to show.
     */
    fun compilePresenterVerify(
        activity: SdkActivity,
        model: ApiContract.TapTapVerify,
        macKey: String?,
        kid: String?,
        onSuccess: (PhoneLoginEntity) -> Unit,
        onError: (Throwable) -> Unit
    ): Subscription? {
        if (StringUtils.isEmpty(macKey, kid) || activity.isFinishing) {
            return null
        }
        return model.taptapVerify(macKey, kid).subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
            override fun getNoticeText(): String = MDKTools.getString("login_request")

            override fun isApiExceptionShow(): Boolean = false

            override fun call(entity: PhoneLoginEntity?) {
                entity?.let(onSuccess)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                onError(e)
            }
        })
    }
}
