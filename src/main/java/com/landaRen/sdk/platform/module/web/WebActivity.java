/*
 * Shows a web page inside the host SdkActivity and turns the page's callbacks into SDK actions.
 * The constructor reads "type", "title" and "web_url" from the Intent, picks a web client matching
 * the type, sets an ExWebView as the content view and loads the URL. Most client callbacks finish
 * the host and then pass results to the login, bind, unregister or safety-verify managers.
 * isBindSuccess is shared between the BIND client's callbacks and onDestroy, so that closing an
 * unfinished bind page is reported once. Back presses go to the web view first.
 */
package com.landaRen.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.module.platform.TokenInvalidAction;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.landaRen.sdk.platform.callback.UnRegisterCallback;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyManager;
import com.landaRen.sdk.platform.module.unregister.UnRegisterManager;
import com.landaRen.sdk.platform.module.web.view.ExWebView;
import com.landaRen.sdk.platform.module.web.webclient.BaseWebClient;
import com.landaRen.sdk.platform.module.web.webclient.BindWebClient;
import com.landaRen.sdk.platform.module.web.webclient.ForgetPwdWebClient;
import com.landaRen.sdk.platform.module.web.webclient.UserCenterWebClient;
import com.landaRen.sdk.platform.module.web.webclient.VerifyWebClient;
import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class WebActivity extends BaseActivity {

    /**
     * Checked by this class's three methods at indices 0 to 2; each anonymous client below has its
     * own static field and counts its indices from 0, so an index is unique only within one class.
     */
    public static RuntimeDirector m__m;
    public ExWebView mWebView;
    /**
     * Read once in the constructor and read again in onDestroy, so it must not change after
     * construction.
     */
    public int type;
    public String url;

    /**
     * type must be read before getWebClient runs, because the client is chosen during construction
     * and handed to the ExWebView.
     */
    public WebActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        type = intent.getIntExtra("type", ExWebView.Type.NAVIGATION);
        // The view is always built as Type.SIMPLE; the Intent's type only selects the web client.
        mWebView = new ExWebView(sdkActivity, ExWebView.Type.SIMPLE, intent.getStringExtra("title"), getWebClient(type));
        sdkActivity.setContentView(mWebView);
        LogUtils.d("mWebView:" + mWebView.getParent());
        url = intent.getStringExtra("web_url");
        mWebView.getWebView().loadUrl(url);

        LiuHaiScreenUtils.deal(getSdkActivity(), true);
    }

    /**
     * Returns the ExWebView's own answer, so whether back is consumed is decided by the web view,
     * not by this class.
     */
    @Override
    public boolean interceptBackPressed() {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (boolean) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return mWebView.onBackPressed();
    }

    /**
     * The ifs are tested in order and the first match returns; any type that matches none gets a
     * plain BaseWebClient with no overridden callbacks.
     */
    private BaseWebClient getWebClient(int type) {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (BaseWebClient) runtimeDirector.invocationDispatch(1, this, type);
        }
        // NAVIGATION is also the default when the Intent has no "type" extra; a successful reset
        // starts an account login with the returned username and closes the host.
        if (type == ExWebView.Type.NAVIGATION) {
            return new ForgetPwdWebClient() {
                public static RuntimeDirector m__m;

                @Override
                public void onSuccess(String account, String password) {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, account, password);
                        return;
                    }
                    LoginManager.getInstance().accountLoginWithUsername(account);
                    mSdkActivity.finish();
                }
            };
        }
        // User-center client with six callbacks (indices 0 to 5); logout, tokenError and
        // unRegister all end in the same logout sequence.
        if (type == ExWebView.Type.SIMPLE) {
            return new UserCenterWebClient() {
                public static RuntimeDirector m__m;

                @Override
                public void tokenInvalid(String code) {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, code);
                        return;
                    }
                    // Passes the error code on with a callback that finishes the host; the
                    // callback returns null because its Unit result is not used.
                    TokenInvalidAction.INSTANCE.invoke(mSdkActivity, code, new Function0<Unit>() {
                        public static RuntimeDirector m__m;

                        @Override
                        public Unit invoke() {

                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                return (Unit) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            }
                            mSdkActivity.finish();
                            return null;
                        }
                    });
                }

                @Override
                public void logout() {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
                        return;
                    }
                    // Finishes the host, clears the current account, then calls onAccountSwitch on
                    // every registered notify callback in list order.
                    mSdkActivity.finish();
                    MDKConfig.getInstance().clearCurrentAccount();
                    for (IMiHoYoSDKNotifyCallback callback : LoginManager.getInstance().getNotifyCallbacks()) {
                        callback.onAccountSwitch();
                    }
                }

                @Override
                public void changePwd(String token) {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, token);
                        return;
                    }
                    // The host closes and the success toast shows for any token; a null or empty
                    // token stops here, and only a non-empty one replaces the current account's
                    // token and is saved through DBManager.
                    mSdkActivity.finish();
                    ToastUtils.show(MDKTools.getString("change_password_success"));
                    if (TextUtils.isEmpty(token)) {
                        return;
                    }
                    MDKConfig.getInstance().getCurrentAccount().setToken(token);
                    DBManager.getInstance().saveOrUpdate(MDKConfig.getInstance().getCurrentAccount());
                }

                @Override
                public void bind() {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                        runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
                        return;
                    }
                    // Closes the host and tells every registered notify callback to open binding.
                    WebActivity.this.getSdkActivity().finish();
                    for (IMiHoYoSDKNotifyCallback callback : LoginManager.getInstance().getNotifyCallbacks()) {
                        callback.onOpenBind();
                    }
                }

                @Override
                public void tokenError() {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                        runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
                        return;
                    }
                    // Reuses logout, so a token error clears the account and notifies the
                    // callbacks in the same order.
                    logout();
                }

                @Override
                public void unRegister() {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                        runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY);
                        return;
                    }
                    // Only the success path is overridden here, and it logs the user out through
                    // the same sequence as logout.
                    UnRegisterManager.unRegister(new UnRegisterCallback() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void onSuccess() {

                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                                return;
                            }
                            logout();
                        }
                    });
                }
            };
        }
        // Unlike the NAVIGATION client, a successful reset here starts no login; it returns
        // through onBackPressed(true).
        if (type == ExWebView.Type.BIND_FIND_PWD) {
            return new ForgetPwdWebClient() {
                public static RuntimeDirector m__m;

                @Override
                public void onSuccess(String account, String password) {

                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, account, password);
                        return;
                    }
                    WebActivity.this.onBackPressed(true);
                }
            };
        }
        // Each callback finishes the host, sets isBindSuccess and refreshes user data with its own
        // bind type, so onDestroy, which runs after the host finishes, skips its failure report.
        if (type == ExWebView.Type.BIND) {
            return new BindWebClient() {
                public static RuntimeDirector m__m;

                @Override
                public void bindRealName(boolean isChild) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, isChild);
                        return;
                    }
                    mSdkActivity.finish();
                    isBindSuccess = true;
                    BindManager.Companion.getInstance().refreshUserData(BindManager.TYPE_BIND_REALNAME_WEB);
                }

                @Override
                public void bindMobile(String phone) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, phone);
                        return;
                    }
                    mSdkActivity.finish();
                    isBindSuccess = true;
                    BindManager.Companion.getInstance().refreshUserData(BindManager.TYPE_BIND_MOBILE_WEB);
                }

                @Override
                public void bindEmail(String email) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, email);
                        return;
                    }
                    mSdkActivity.finish();
                    isBindSuccess = true;
                    BindManager.Companion.getInstance().refreshUserData(BindManager.TYPE_BIND_EMAIL_WEB);
                }
            };
        }

        // Success and an invalid ticket both close the host first, then report the outcome (with
        // the reason for an invalid ticket) to SafetyVerifyManager.
        if (type == ExWebView.Type.VERIFY) {
            return new VerifyWebClient() {
                public static RuntimeDirector m__m;

                @Override
                public void onSuccess() {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    mSdkActivity.finish();
                    SafetyVerifyManager.verifyOtherSuccess();
                }

                @Override
                public void onTicketInvalid(String reason) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, reason);
                        return;
                    }
                    mSdkActivity.finish();
                    SafetyVerifyManager.verifyOtherTicketInvalid(reason);
                }
            };
        }
        return new BaseWebClient();
    }

    /**
     * False by default and set to true only by the BIND client's callbacks; onDestroy reads it.
     */
    public boolean isBindSuccess;

    /**
     * super.onDestroy runs first, then the bind outcome is checked.
     */
    @Override
    public void onDestroy() {

        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDestroy();
        // Only type 6 reports on close, and only when no bind succeeded. If the web bind type is
        // TYPE_VERIFY_EMAIL_WEB, user data is refreshed with it; any other value reports the web bind as failed.
        if (type == ExWebView.Type.BIND) {
            // A bind that finished has already refreshed user data in its callback, so the flag
            // keeps it from being reported again here.
            if (!isBindSuccess) {
                if (BindManager.Companion.getInstance().getWebBindType() == BindManager.TYPE_VERIFY_EMAIL_WEB) {
                    BindManager.Companion.getInstance().refreshUserData(BindManager.TYPE_VERIFY_EMAIL_WEB);
                } else {
                    BindManager.Companion.getInstance().bindWebFailed();
                }
            }
        }
    }

}
