/*
 * Verifies a saved account picked on the selection screen, then either completes the login or
 * sends the user to another step. startVerify branches on the account type: guest accounts log in
 * again by device id, TapTap accounts check the current TapTap access token through TapTapManager,
 * and every other type checks its stored uid and token through the model. Successful checks end in
 * goRealNameOrSuccess, which saves the account, closes the screen and picks the next step. Each
 * Subscription that is created goes into the base presenter's compositeSubscription. When an
 * account is unusable, it is removed from DBManager, "login_status" is set to true, and a phone or
 * account login is started.
 */
package com.landaRen.sdk.platform.module.login

import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils
import com.taptap.sdk.AccessToken
import rx.Subscription

/**
 * Presenter bound to SelectUiActivity with a new SelectUiModel; mActivity and mModel come from
 * BaseMvpPresenter.
 */
class SelectUiPresenter(activity: SelectUiActivity) :
    BaseMvpPresenter<SelectUiActivity, SelectUiModel>(activity, SelectUiModel()) {
    /**
     * A null account does nothing, and each type branch returns early, so one call starts at most
     * one request.
     */
    fun startVerify(account: Account?) {
        if (null == account) return
        // guest account
        if (account.type == Account.TYPE_GUEST) {
            // The guest request carries the client type and device id, and is signed by
            // HttpCompleteUtils.completeSign together with g_version as extra data.
            val guestMap: HashMap<String?, String?> = HashMap<String?, String?>()
            guestMap["client"] = SDKInfo.getClientType().toString()
            guestMap["device"] = MDKConfig.getInstance().gameConfig.deviceId
            val extraData: MutableMap<String?, String?> = HashMap<String?, String?>()
            extraData["g_version"] = SDKInfo.getCallerInfo().gameVersion
            val subscription: Subscription = mModel.guestLogin(
                HttpCompleteUtils.completeSign(guestMap, extraData)
            ).subscribe(object : ProgressSubscriber<GuestLoginEntity>() {
                // The SDK activity is finished before the guest is saved and made current;
                // loginResult gets true here, whereas goRealNameOrSuccess passes false.
                public override fun call(entity: GuestLoginEntity) {
                    mActivity.getSdkActivity().finish()
                    val guest: Account = entity.obtainGuest()
                    MDKConfig.getInstance().setCurrentAccount(
                        DBManager.getInstance().saveGuestAccount(guest)
                    )
                    LoginManager.getInstance().loginResult(
                        guest.getUid(), guest.getToken(), true
                    )
                    LoginSuccessTipsManager.getInstance().showOld()
                }

                // After the base error handling only the preference is set; the screen is not
                // finished and no other login is opened.
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    PreferenceTools.saveBoolean(mActivity.getSdkActivity(), "login_status", true)
                }
            })
            compositeSubscription.add(subscription)
            return
        }
        // TapTap account
        if (account.type == Account.TYPE_TAPTAP) {
            // Both token fields are read through safe calls, so a missing token reaches the
            // emptiness check as nulls instead of throwing.
            val currentAccessToken: AccessToken? = AccessToken.getCurrentAccessToken()
            // no usable TapTap token: drop the account and ask for a new login
            if (StringUtils.isEmpty(currentAccessToken?.mac_key, currentAccessToken?.kid)) {
                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true)
                ToastUtils.show(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                // Another login is opened and the screen finished only when no non-TapTap account
                // is left; otherwise the screen stays open. isAccount false picks phone login,
                // true picks account login.
                if (null == DBManager.getInstance().getFirstNotTapTap()) {
                    if (!MDKConfig.getInstance().initConfig.isAccount) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                    mActivity.getSdkActivity().finish()
                }
                return
            }
            // Receives the activity, model, key and id plus success and error lambdas; a null
            // return is handled below the same way as a missing token.
            val subscription: Subscription? = TapTapManager.getInstance().compilePresenterVerify(
                mActivity.getSdkActivity(), mModel,
                currentAccessToken?.mac_key, currentAccessToken?.kid, { entity: PhoneLoginEntity ->
                val backAccount: Account = entity.getAccount().toTapTapAccount()
                // The account built by toTapTapAccount keeps the saved entry's type and login
                // account.
                backAccount.setType(account.type)
                backAccount.setLoginAccount(account.getLoginAccount())
                // Reactivation stores the converted account as the logging account and opens
                // ReactivateAccountActivity with this screen's class name; nothing is saved to the
                // database on this path.
                if (entity.isReactiveRequired()) {
                    MDKConfig.getInstance().setLoggingAccount(backAccount)
                    ReactivateAccountActivity.navigate(SelectUiActivity::class.java.getName())
                    return@compilePresenterVerify
                }
                if (entity.isSafeMobileRequired()) {
                    // mLayout stays hidden while the safe phone is bound. onSuccess continues the
                    // normal flow and then shows it again, onFailed only shows it, and
                    // verifyEmailClose finishes the SDK activity.
                    mActivity.mLayout?.setVisibility(View.GONE)
                    val callback: BindSafePhoneCallback = object : BindSafePhoneCallback {
                        override fun onSuccess() {
                            goRealNameOrSuccess(entity, backAccount)
                            mActivity.mLayout?.setVisibility(View.VISIBLE)
                        }

                        override fun onFailed() {
                            mActivity.mLayout?.setVisibility(View.VISIBLE)
                        }

                        override fun verifyEmailClose() {
                            mActivity.getSdkActivity().finish()
                        }
                    }
                    BindManager.getInstance().bindSafePhone(
                        callback, backAccount.getUid(), backAccount.getToken(),
                        backAccount.getEmail()
                    )
                    return@compilePresenterVerify
                }
                goRealNameOrSuccess(entity, backAccount)
            }, { e: Throwable ->
                if (e is APIException) {
                    // Only APIException is handled. An invalid token or code -288 deletes the
                    // account and opens a new login, but unlike the missing-token path it neither
                    // checks for other accounts nor finishes the screen.
                    if (e.isTokenInvalid() || -288 == e.getCode()) {
                        DBManager.getInstance().deleteById(account.id)
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true)
                        if (!MDKConfig.getInstance().initConfig.isAccount) {
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                    }
                    // The server description is shown for every APIException, including the two
                    // cases above.
                    ToastUtils.show(e.getDescribe())
                }
            })
            // A null subscription takes the same steps as an empty TapTap token.
            if (null == subscription) {
                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true)
                ToastUtils.show(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                if (null == DBManager.getInstance().getFirstNotTapTap()) {
                    if (!MDKConfig.getInstance().initConfig.isAccount) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                    mActivity.getSdkActivity().finish()
                }
                return
            }
            compositeSubscription.add(subscription)
            return
        }
        // Other account types check their stored uid and token; an API error message shown by the
        // subscriber is replaced with the "token_invalid" string.
        val subscription: Subscription = mModel.verifyToken(account.getUid(), account.getToken())
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.getSdkActivity()) {
                override fun getAPIExceptionShow(): String {
                    return MDKTools.getString("token_invalid")
                }

                override fun call0(entity: PhoneLoginEntity) {
                    if (entity.isReactiveRequired()) {
                        // Unlike the TapTap branch, the saved account itself, not the converted
                        // one, becomes the logging account.
                        MDKConfig.getInstance().setLoggingAccount(account)
                        ReactivateAccountActivity.navigate(SelectUiActivity::class.java.getName())
                        return
                    }
                    // The next login is chosen by the account's own type (TYPE_PHONE gives phone
                    // login), not by initConfig.isAccount as in the other branches.
                    if (entity.isDeviceGrantRequired()) {
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true)
                        DBManager.getInstance().deleteById(account.id)
                        if (account.type == Account.TYPE_PHONE) {
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                        mActivity.getSdkActivity().finish()
                        ToastUtils.show(MDKTools.getString("re_login"))
                        return
                    }
                    // Besides type and login account, the nickname is copied from the saved entry
                    // here; the TapTap branch does not copy it.
                    val backAccount: Account = entity.getAccount().toAccount()
                    backAccount.setType(account.type)
                    backAccount.setLoginAccount(account.getLoginAccount())
                    backAccount.setNickName(account.getNickName())
                    if (entity.isSafeMobileRequired()) {
                        // This branch hides the whole window decor view during binding, not only
                        // mLayout.
                        mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.GONE)
                        val callback: BindSafePhoneCallback = object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                goRealNameOrSuccess(entity, backAccount)
                                mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE)
                            }

                            override fun onFailed() {
                                mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE)
                            }

                            override fun verifyEmailClose() {
                                mActivity.getSdkActivity().finish()
                            }
                        }
                        BindManager.getInstance().bindSafePhone(
                            callback, backAccount.getUid(), backAccount.getToken(),
                            backAccount.getEmail()
                        )
                        return
                    }
                    goRealNameOrSuccess(entity, backAccount)
                }

                // Only an invalid token removes the account. The screen is finished before the new
                // login starts, and the preference is written through
                // ComboApplication.getContext().
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    if (e is APIException && e.isTokenInvalid()) {
                        DBManager.getInstance().deleteById(account.id)
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                        mActivity.getSdkActivity().finish()
                        if (!MDKConfig.getInstance().initConfig.isAccount) {
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                    }
                }
            })
        // Tracked so that the base presenter's compositeSubscription holds this request.
        compositeSubscription.add(subscription)
    }

    /**
     * The saved copy returned by saveOrUpdate becomes the current account, and the screen always
     * closes before the next step is chosen.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(backAccount))
        mActivity.getSdkActivity().finish()
        // The checks run in order and only the first match runs. For example, an entity needing
        // both a real-name bind and face verification only opens RealNameManager. loginResult and
        // the tips run only when no check matches.
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(RealNameManager.TYPE_LOGIN)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            LoginManager.getInstance().loginResult(
                backAccount.getUid(), backAccount.getToken(), false
            )
            LoginSuccessTipsManager.getInstance().showOld()
        }
    }
}
