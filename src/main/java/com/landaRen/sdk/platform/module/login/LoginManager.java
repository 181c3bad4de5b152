/*
 * Drives the whole login flow for the game through one shared LoginManager instance. login() picks
 * a path in a set order: the cloud-game current account, caller-supplied username and password, a
 * saved account (silent login or the account chooser), legacy token data from preferences, and
 * finally the authorization view, account login or phone login screen. The phone and account
 * screens are built as replaceable UI events: a default event is registered, the active event is
 * fetched back, element handlers that call the presenters are attached, and then the screen is
 * shown. Every outcome goes through mCallback, which loginResult(), loginFailed() and
 * loginCancel() call. Shared state includes mCallback, logining, the legacy oldAuto fields, the
 * static isAutoLoging guard and the "login_status" preference, which loginResult() resets to
 * false.
 */
package com.landaRen.sdk.platform.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvinor.module.platform.CommonUIManager;
import com.torvinor.module.platform.TokenInvalidAction;
import com.torvinor.module.platform.http.SimpleSubscriber;
import com.torvinor.module.platform.trace.MDKTracker;
import com.torvinor.openapi.ComboApplication;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.CheckUserStateCallback;
import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager;
import com.landaRen.sdk.platform.module.other.GuestBindTipsManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.register.RegisterManager;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.sdk.platform.module.web.view.ExWebView;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.RSAUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IActivityLikeListener;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.combo.trace.KibanaDataReport;
import com.landaren.combo.utils.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single process-wide instance (see getInstance) holds the login state. Its public fields are
 * read and written both by the flows below and from outside, so any caller can change which
 * callback later results reach.
 */
public class LoginManager {
    /**
     * Guards the auto-login loading screen. The Common.Loading event's show() sets it before it
     * starts the activity, and closeActivity() clears it. A second show() while it is set only
     * sends a "repeated auto login" report and starts nothing.
     */
    public static boolean isAutoLoging = false;
    //登陆成功的handler
    public Handler mMainHandler;

    //是否正在登陆
    public boolean logining;

    /**
     * Legacy token, uid and username. setOldAutoLogin() fills them, and login() can also load them
     * from the "mdk_old_auto_login" preference. clearOldAutoLogin() sets all three to "". login()
     * uses them only when no saved account exists in DBManager.
     */
    public String oldAutoToken;
    public String oldAutoUid;
    public String oldAutoAccount;

    /**
     * Caller-supplied credentials. When both are non-empty, login() skips every other path and
     * calls loginByAccount(). They are volatile, so a value written on another thread is seen by
     * login()'s read.
     */
    public volatile String autoUsername;
    public volatile String autoPassword;

    /**
     * When true, login() opens no UI and reports the current account straight away. The value is
     * also passed as the last argument of LoginCallback.onSuccess in loginResult().
     */
    public boolean flagVerifyAccount = false;

    /**
     * Makes the next login() report the current MDKConfig account instead of running a login flow.
     */
    public void loginWithCloudGame() {
        flagVerifyAccount = true;
    }

    /**
     * Switches login() back to its normal path selection.
     */
    public void logoutWithCloudGame() {
        flagVerifyAccount = false;
    }

    /**
     * Initialization-on-demand holder: Inner is loaded, and the instance built, on first access.
     * The JVM's class initialization makes that creation happen only once, even under concurrent
     * first calls.
     */
    public static LoginManager getInstance() {
        return Inner.INSTANCE;
    }

    //通知回调列表
    public List<IMiHoYoSDKNotifyCallback> mNotifyCallbacks = new ArrayList<>();

    //登陆回调
    public LoginCallback mCallback;

    /**
     * The handler is bound to the main looper, so loginResult() delivers onSuccess on the main
     * thread whichever thread completes the login.
     */
    private LoginManager() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder class whose static initializer creates the single instance lazily.
     */
    private static class Inner {
        public static final LoginManager INSTANCE = new LoginManager();
    }

    /**
     * 注册sdk通知回调
     *
     * @param callback callback
     */
    public void registerMiHoYoNotifyCallback(IMiHoYoSDKNotifyCallback callback) {
        // contains() uses equals(), so registering the same callback twice keeps a single entry.
        // The list is a plain ArrayList with no synchronization.
        if (!mNotifyCallbacks.contains(callback)) {
            mNotifyCallbacks.add(callback);
        }
    }


    /**
     * 解除注册sdk通知回调
     *
     * @param callback callback
     */
    public void unregisterMiHoYoNotifyCallback(IMiHoYoSDKNotifyCallback callback) {
        // Removing a callback that was never registered leaves the list unchanged.
        mNotifyCallbacks.remove(callback);
    }

    /**
     * 登陆接口
     */
    public void login(LoginCallback callback) {
        // With a null callback there is nobody to notify, so the call only logs a warning and does
        // nothing else.
        if (callback == null) {
            LogUtils.w("Game calls login but the callback is null.Game should check please!");
            return;
        }
        // Common UI events are registered on every call, even when the init checks below fail.
        CommonUIManager.INSTANCE.registerCommonUIEvents();
        // Both precondition failures report Integer.MAX_VALUE with the same message straight to
        // the argument callback. mCallback has not been replaced yet, so an earlier stored
        // callback hears nothing.
        if (!InitManager.INSTANCE.isInit()) {
            callback.onFailed(Integer.MAX_VALUE, "please init first");
            return;
        }

        if (MDKTools.isActivityEmpty()) {
            callback.onFailed(Integer.MAX_VALUE, "please init first");
            return;
        }

        // Stored before any branch, so every later loginResult(), loginFailed() or loginCancel()
        // from the paths below reaches this callback.
        this.mCallback = callback;

        // Cloud-game path: no UI and no network call here, only the account already set in
        // MDKConfig.
        if (flagVerifyAccount) {
            Account account = MDKConfig.getInstance().getCurrentAccount();

            // With no current account, the report records the temp and logging accounts as
            // strings, or "null". The catch drops any exception from those lookups, so the report
            // is still sent with whichever keys were filled. The game then gets code -100.
            if (account == null) {
                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("error_type", "current account == null");
                    Account tempAccount = MDKConfig.getInstance().getTempAccount();
                    hashMap.put("temp_account", tempAccount == null ? "null" : tempAccount.toString());
                    Account loggingAccount = MDKConfig.getInstance().getLoggingAccount();
                    hashMap.put("logging_account", loggingAccount == null ? "null" : loggingAccount.toString());
                } catch (Exception exception) {
                    // NOP
                }
                KibanaDataReport.Companion.getInstance().report(hashMap);
                ToastUtils.show("登陆状态异常，请重新登录");
                loginFailed(-100, "云游戏非预期登陆出现");
                return;
            }
            String token = account.getToken();
            // The guest flag comes from the token: an account with an empty token is reported with
            // isGuest true, any other account with false.
            loginResult(account.getUid(), token, TextUtils.isEmpty(token));
            return;
        }

        // 开放给业务来调
        if (!TextUtils.isEmpty(autoUsername) && !TextUtils.isEmpty(autoPassword)) {
            loginByAccount(autoUsername, autoPassword);
            return;
        }
        //查询已保存的第一个账号
        Account account = DBManager.getInstance().getFirst();

        // Marks a login in progress. Of the methods shown, only loginResult() sets it back to
        // false, so a failed or cancelled login leaves it true.
        logining = true;
        // The "login_status" preference decides between a silent login and the chooser for a saved
        // account. loginResult() writes false after each completed login, so the next login() with
        // a saved account goes to autoLogin(). A stored true sends the user to selectUi() instead.
        boolean loginStatus = PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(), "login_status");
        if (account != null) {
            if (!loginStatus) { // 免登
                autoLogin();
            } else {
                // 登录页
                selectUi();
            }
        } else {
            //老版本的免登方式
            if (StringUtils.isEmpty(oldAutoToken, oldAutoUid, oldAutoAccount) && !MDKTools.isActivityEmpty()) {
                // This preference holds the JSON object that setOldAutoLogin() writes, with
                // "token", "uid" and "username" keys. optString() gives an empty string for a
                // missing key, and the check below then rejects that data.
                String autoMessage = PreferenceTools.getString(MDKConfig.getInstance().getActivity(), "mdk_old_auto_login");
                if (!TextUtils.isEmpty(autoMessage)) {
                    JSONObject jsonObject = null;
                    try {
                        // Malformed JSON is logged and ignored. The oldAuto fields keep their
                        // current values, and the flow falls through to the UI branches below.
                        jsonObject = new JSONObject(autoMessage);
                        String autoToken = jsonObject.optString("token");
                        String autoUid = jsonObject.optString("uid");
                        String autoAccount = jsonObject.optString("username");
                        // The stored values replace the fields only when the three-value emptiness
                        // check passes, so a partial record never overwrites them.
                        if (!StringUtils.isEmpty(autoToken, autoUid, autoAccount)) {
                            this.oldAutoToken = autoToken;
                            this.oldAutoUid = autoUid;
                            this.oldAutoAccount = autoAccount;
                        }
                    } catch (JSONException e) {
                        LogUtils.w(e);
                    }
                }
            }

            // Legacy silent login. The check lists the fields in a different order from the one
            // above, but it covers the same three values. The call passes them in autoLogin's
            // (token, uid, account) order.
            if (!StringUtils.isEmpty(oldAutoUid, oldAutoToken, oldAutoAccount)) {
                autoLogin(oldAutoToken, oldAutoUid, oldAutoAccount);
            } else {
                if (flagVerifyAccount && SDKInfo.INSTANCE.getClientType() == 8) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("error_type", "unexpected");
                    hashMap.put("flag_verify", flagVerifyAccount);
                    hashMap.put("login_status", loginStatus);
                    hashMap.put("auto_username", autoUsername);
                    // 只上报密码是否存在，不上报明文
                    hashMap.put("auto_password", TextUtils.isEmpty(autoPassword) ? "" : "******");
                    KibanaDataReport.Companion.getInstance().report(hashMap);

                    ToastUtils.show("登陆状态异常，请退出到主界面重试");
                    loginFailed(-100, "云游戏非预期登陆出现");
                    return;
                }

                // With no saved or legacy credentials, the first screen is chosen in this order:
                // the authorization view if one exists, the account login screen when the init
                // config is not "normal", and otherwise the phone login screen.
                if(AuthLoginManager.INSTANCE.hasAuthLoginView()) {
                    AuthLoginManager.INSTANCE.openAuthLoginView();
                } else {
                    if (!MDKConfig.getInstance().getInitConfig().isNormal()) {
                        accountLogin(null);
                    } else {
                        // Passing the callback again reassigns mCallback to the same object, so
                        // the phone flow reports to the caller of login().
                        phoneLogin(callback);
                    }
                }
            }
        }
    }

    /**
     * Builds the phone login screen and shows it. A null callback keeps the stored mCallback,
     * which lets other screens switch here without losing the game's callback. A new presenter and
     * default event are created on every call, and all elements are registered again before the
     * screen is shown.
     */
    public void phoneLogin(LoginCallback callback) {
        if (callback != null) {
            this.mCallback = callback;
        }
        // The same presenter serves as the event's lifecycle presenter and as the target of the
        // captcha, third-party, authorization and login handlers below, so they all share its
        // state.
        NewPhoneLoginPresenter presenter = new NewPhoneLoginPresenter("Login.PhoneLogin");
        // The default implementation shows the screen by starting SdkActivity, with the "model"
        // extra naming the activity class it should host. closeActivity() finishes whichever
        // activity the UI framework passes in.
        BaseActivityComboUIEvent<NewPhoneLoginPresenter> newEvent = new BaseActivityComboUIEvent<NewPhoneLoginPresenter>("Login.PhoneLogin") {
            @Override
            public void show() {
                Intent toPhoneIntent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                toPhoneIntent.putExtra("model", "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity");
                toPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MDKConfig.getInstance().getActivity().startActivity(toPhoneIntent);
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
            }

            @Override
            public NewPhoneLoginPresenter getLifecyclePresenter() {
                return presenter;
            }
        };

        // Hooks that run like activity callbacks. Destroying the screen unchecks the agreement
        // box, so a reopened screen asks for consent again. Activity results go to the third-party
        // login manager, and back returns to the chooser before this screen closes.
        newEvent.registerActivityLikeListener(new IActivityLikeListener() {
            @Override
            public void onDestroyed() {
                newEvent.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").setChecked(false);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            @Override
            public void onBackPressed() {
                LoginManager.getInstance().backSelectUi();
                ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneLogin");
            }
        });

        // The default must be registered before getInterfaceEvent(). The event returned below can
        // be this default or a replacement registered elsewhere, and all elements are attached to
        // whichever one is active.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(newEvent);

        AbstractComboUIEvent uiEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin");
        // The back button appears when a saved account that is not from the third-party login
        // exists. When none exists, the authorization manager's needBack flag decides. Example: no
        // such account and needBack false leaves the back button hidden.
        boolean backBtn = DBManager.getInstance().getFirstNotTapTap() != null;
        if (!backBtn) {
            backBtn = AuthLoginManager.INSTANCE.getNeedBack();
        }
        // From how the elements below are built, the arguments are the element id, the click
        // handler, the shown text, the visibility and a hint for input fields.
        ComboElement backButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.BackButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // Delegates to the event's onBackPressed(), so the on-screen back button
                        // takes the same path as the system back key: the listener's chooser
                        // logic, then closing.
                        uiEvent.onBackPressed();
                        return null;
                    }
                },
                "",
                backBtn,
                null
        );
        uiEvent.elementsManager().registerElement(backButton);

        ComboElement closeButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.CloseButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // Closes the phone screen without calling loginCancel(), so the game's
                        // callback is not notified here.
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneLogin");
                        return null;
                    }
                },
                "",
                true,
                null
        );
        uiEvent.elementsManager().registerElement(closeButton);

        // Fixed "+86" label with a handler that does nothing. Only its text and visibility matter.
        ComboElement zoneTip = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.ZoneTip",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                "+86",
                true,
                null
        );
        uiEvent.elementsManager().registerElement(zoneTip);

        // The phone and captcha inputs have no-op handlers. Their values reach the presenter
        // through the JSON payloads passed to the captcha and enter handlers.
        ComboElement phoneNumberEdit = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.PhoneNumberInput",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                "",
                true,
                MDKTools.getString("input_phone_number")
        );
        uiEvent.elementsManager().registerElement(phoneNumberEdit);

        ComboElement captchaNumberEdit = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.CaptchaInput",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                "",
                true,
                MDKTools.getString("input_code_number")
        );
        uiEvent.elementsManager().registerElement(captchaNumberEdit);

        ComboElement getCaptchaButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.GetCaptchaButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // The payload from the UI goes to the presenter to request a captcha. On
                        // success the handler reports to the UI callback and relabels the button.
                        // The event is fetched again by id, and only that one element is pushed
                        // through updateUI().
                        presenter.getCaptcha(jsonObject, new NewPhoneLoginPresenter.IPhoneCaptchaCallback() {
                            @Override
                            public void onSuccess() {
                                MDKTracker.traceLogin(1, 3);
                                iNormalCallback.onSuccess("");
                                // 更新获取验证码按钮的文字
                                AbstractComboUIEvent<? extends IUILifecycle> event = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin");
                                ComboElement getCaptchaButton = event.elementsManager().getElement("Login.PhoneLogin.GetCaptchaButton");
                                getCaptchaButton.setText(MDKTools.getString("input_re_get_code"));
                                List<ComboElement> list = new ArrayList<>();
                                list.add(getCaptchaButton);
                                event.updateUI(list);
                            }

                            @Override
                            public void onFailed() {
                                // A failed captcha request is only traced. The UI callback passed
                                // to this handler is not called on this path.
                                MDKTracker.traceLogin(1, 4);
                            }
                        });
                        return null;
                    }
                },
                MDKTools.getString("input_get_code"),
                true,
                ""
        );
        uiEvent.elementsManager().registerElement(getCaptchaButton);

        // The checkbox element takes an extra 0L argument. Its handler copies the payload's
        // "checked" value into the element. A missing or non-boolean "checked" throws
        // JSONException, which is swallowed, so the stored state stays as it was.
        ComboElement userAgreementCheckBox = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.UserAgreementCheckBox",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        //处理状态
                        try {
                            uiEvent.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").setChecked(jsonObject.getBoolean("checked"));
                        } catch (JSONException e) {
                        }
                        return null;
                    }
                },
                "",
                true,
                null,
                0L
        );
        uiEvent.elementsManager().registerElement(userAgreementCheckBox);

        ComboElement userAgreementTips = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.UserAgreementTip",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                MDKTools.getString("user_agreement_notice"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(userAgreementTips);

        ComboElement userAgreement = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.UserAgreement",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // Opens the user agreement page in a simple web view titled with the
                        // "user_agreement" string. The privacy handler below does the same with
                        // the privacy page and title.
                        WebManager.getInstance().load(
                                MdkDomain.userAgreement,
                                "",
                                null,
                                ExWebView.Type.SIMPLE,
                                MDKTools.getString("user_agreement"),
                                false
                        );
                        return null;
                    }
                },
                MDKTools.getString("user_agreement_notice_ua"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(userAgreement);

        ComboElement userPrivacy = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.UserPrivacy",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        WebManager.getInstance().load(
                                MdkDomain.privacyAgreement,
                                "",
                                null,
                                ExWebView.Type.SIMPLE,
                                MDKTools.getString("privacy"),
                                false
                        );
                        return null;
                    }
                },
                MDKTools.getString("user_agreement_notice_privacy"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(userPrivacy);

        ComboElement guestLoginButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.GuestLoginButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // Guest login is blocked until the agreement box is checked. Once it is
                        // checked, the bind-account tips dialog opens with the default empty
                        // theme. The button shows only when the init config allows guests.
                        if (!uiEvent.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked()) {
                            ReplaceableUIManager.INSTANCE.showToast(MDKTools.getString("read_user_agreement_first"));
                            return null;
                        }
                        LoginManager.getInstance().showBindAccountTips(true);
                        return null;
                    }
                },
                MDKTools.getString("fast_game"),
                MDKConfig.getInstance().getInitConfig().hasGuest(),
                null
        );
        uiEvent.elementsManager().registerElement(guestLoginButton);

        ComboElement accountLoginButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.AccountLoginButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // The account screen is registered and shown first, and only then is the
                        // phone screen closed.
                        LoginManager.this.accountLogin(null);
                        uiEvent.closeUI();
                        return null;
                    }
                },
                MDKTools.getString("account_login"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(accountLoginButton);

        // Third-party login button. Like the guest button, it checks the agreement box before
        // handing off to the presenter, and it is visible only when the init config enables that
        // login type.
        ComboElement tapTapLoginButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.TapTapLoginButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        if (!uiEvent.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked()) {
                            ReplaceableUIManager.INSTANCE.showToast(MDKTools.getString("read_user_agreement_first"));
                            return null;
                        }
                        presenter.tapTapLogin();
                        return null;
                    }
                },
                MDKTools.getString("tap_tap"),
                MDKConfig.getInstance().getInitConfig().hasTapTap(),
                null
        );
        uiEvent.elementsManager().registerElement(tapTapLoginButton);

        // Authorization login button, with the same agreement check. It is visible only when the
        // authorization manager reports an entry for it.
        ComboElement loginMysButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.AuthLoginButton",
                ((jsonObject, iNormalCallback) -> {
                    if (!uiEvent.elementsManager().getElement("Login.PhoneLogin.UserAgreementCheckBox").isChecked()) {
                        ReplaceableUIManager.INSTANCE.showToast(MDKTools.getString("read_user_agreement_first"));
                        return null;
                    }
                    presenter.authLogin();
                    return null;
                }),
                MDKTools.getString("login_mys"),
                AuthLoginManager.INSTANCE.hasAuthLoginEntry(),
                null
        );
        uiEvent.elementsManager().registerElement(loginMysButton);

        ComboElement enterButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.PhoneLogin.EnterGameButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        MDKTracker.traceLogin(1, 5);
                        // Passes the form payload and false to the presenter. Trace event 5 is
                        // recorded before the request, and 6 or 7 after, depending on the outcome.
                        // The result reaches the game through the presenter, not through this
                        // handler.
                        presenter.login(jsonObject, false, new NewPhoneLoginPresenter.IPhoneLoginCallback() {
                            @Override
                            public void onSuccess() {
                                MDKTracker.traceLogin(1, 6);
                            }

                            @Override
                            public void onFailed() {
                                MDKTracker.traceLogin(1, 7);
                            }
                        });
                        return null;
                    }
                },
                MDKTools.getString("enter_game"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(enterButton);

        // Shown only after every element is registered, so the screen starts with its full element
        // set.
        ReplaceableUIManager.INSTANCE.showUserInterface("Login.PhoneLogin");
    }

    /**
     * Same as phoneLogin() for the callback: null keeps the stored mCallback. The account screen
     * is rebuilt through registerPluginUI() on each call before it is shown.
     */
    public void accountLogin(LoginCallback callback) {
        if (callback != null) {
            this.mCallback = callback;
        }
        registerPluginUI();
        ReplaceableUIManager.INSTANCE.showUserInterface("Login.AccountLogin");
    }

    /**
     * Builds the account login screen's default event, its lifecycle hooks and its elements, and
     * registers them without showing anything. accountLogin() shows it afterwards, and
     * accountLoginWithUsername() relies on the elements registered here.
     */
    public void registerPluginUI() {
        NewAccountLoginPresenter presenter = new NewAccountLoginPresenter("Login.AccountLogin");
        BaseActivityComboUIEvent<NewAccountLoginPresenter> newEvent = new BaseActivityComboUIEvent<NewAccountLoginPresenter>("Login.AccountLogin") {
            @Override
            public void show() {
                Intent toAccountIntent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                toAccountIntent.putExtra("model", NewAccountLoginActivity.class.getName());
                toAccountIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MDKConfig.getInstance().getActivity().startActivity(toAccountIntent);
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
            }

            @Override
            public NewAccountLoginPresenter getLifecyclePresenter() {
                return presenter;
            }
        };

        newEvent.registerActivityLikeListener(new IActivityLikeListener() {
            @Override
            public void onDestroyed() {
                // Unchecks the agreement on destroy, so each new account screen asks for consent
                // again.
                newEvent.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").setChecked(false);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            @Override
            public void onBackPressed() {
                // Back leads to the phone screen when the init config is "normal", and to the
                // account chooser (or the authorization view) otherwise. The account screen closes
                // in both cases.
                if (MDKConfig.getInstance().getInitConfig().isNormal()) {
                    LoginManager.getInstance().phoneLogin(null);
                } else {
                    LoginManager.getInstance().backSelectUi();
                }
                ReplaceableUIManager.INSTANCE.closeUserInterface("Login.AccountLogin");
            }
        });

        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(newEvent);

        AbstractComboUIEvent uiEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin");
        boolean backBtn;
        // Back button visibility. Example: a non-normal config that does not allow account login
        // and has no saved TYPE_ACCOUNT account hides the button. A non-normal config with a saved
        // account that is not from the third-party login shows it. With no such account, the
        // authorization manager's needBack flag decides.
        if (MDKConfig.getInstance().getInitConfig().isNormal()) {
            backBtn = true;
        } else {
            if (!MDKConfig.getInstance().getInitConfig().isAccount() && DBManager.getInstance().getFirstByType(Account.TYPE_ACCOUNT) == null) {
                backBtn = false;
            } else {
                // 没有非TapTap账号时，由授权登录决定是否可返回
                if (DBManager.getInstance().getFirstNotTapTap() == null) {
                    backBtn = AuthLoginManager.INSTANCE.getNeedBack();
                } else {
                    backBtn = true;
                }
            }
        }
        ComboElement backButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.BackButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        uiEvent.onBackPressed();
                        return null;
                    }
                },
                "",
                backBtn,
                null
        );
        uiEvent.elementsManager().registerElement(backButton);

        ComboElement closeButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.CloseButton",
                new Function2<JSONObject, INormalCallback, Unit>(){
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.AccountLogin");
                        return null;
                    }
                },
                "",
                true,
                null
        );
        uiEvent.elementsManager().registerElement(closeButton);

        ComboElement accountEdit = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.AccountInput",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                "",
                true,
                MDKTools.getString("input_account")
        );
        uiEvent.elementsManager().registerElement(accountEdit);

        ComboElement passwordEdit = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.PasswordInput",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                "",
                true,
                MDKTools.getString("input_password")
        );
        uiEvent.elementsManager().registerElement(passwordEdit);

        ComboElement userAgreementCheckBox = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.UserAgreementCheckBox",
                new Function2<JSONObject, INormalCallback, Unit>(){
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        //处理状态
                        try {
                            uiEvent.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").setChecked(jsonObject.getBoolean("checked"));
                        } catch (JSONException e) {
                        }
                        return null;
                    }
                },
                "",
                true,
                null,
                0L
        );
        uiEvent.elementsManager().registerElement(userAgreementCheckBox);

        ComboElement userAgreementTips = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.UserAgreementTip",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                MDKTools.getString("user_agreement_notice"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(userAgreementTips);

        ComboElement userAgreement = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.UserAgreement",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        WebManager.getInstance().load(
                                MdkDomain.userAgreement,
                                "",
                                null,
                                ExWebView.Type.SIMPLE,
                                MDKTools.getString("user_agreement"),
                                false
                        );
                        return null;
                    }
                },
                MDKTools.getString("user_agreement_notice_ua"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(userAgreement);

        ComboElement userPrivacy = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.UserPrivacy",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        WebManager.getInstance().load(
                                MdkDomain.privacyAgreement,
                                "",
                                null,
                                ExWebView.Type.SIMPLE,
                                MDKTools.getString("privacy"),
                                false
                        );
                        return null;
                    }
                },
                MDKTools.getString("user_agreement_notice_privacy"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(userPrivacy);

        ComboElement noAccountTips = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.NoAccountTip",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        return null;
                    }
                },
                MDKTools.getString("no_account"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(noAccountTips);

        ComboElement registerButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.RegisterButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {

                        // When the active event is a BridgeProxyUIEvent, registration opens the
                        // web register page with navigation. Otherwise the native phone
                        // registration screen starts from the current activity.
                        if (uiEvent instanceof BridgeProxyUIEvent) {
                            WebManager.getInstance().load(
                                    MdkDomain.webRegister,
                                    "",
                                    null,
                                    ExWebView.Type.NAVIGATION,
                                    MDKTools.getString("privacy"),
                                    false
                            );
                        } else {
                            RegisterManager.getInstance().phoneRegister(MDKConfig.getInstance().getActivity());
                        }
                        return null;
                    }
                },
                MDKTools.getString("register_now"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(registerButton);

        ComboElement forgetPasswordButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.ForgetPasswordButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // Forgot password opens through showWeb(), whose title is always the
                        // "forget_pwd" string.
                        LoginManager.getInstance().showWeb(MdkDomain.webForgetPwd);
                        return null;
                    }
                },
                MDKTools.getString("forget_pwd"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(forgetPasswordButton);

        // All four alternative login buttons start hidden. They become visible only when the
        // config is not "temple" and allows account login. Even then, guest, third-party and
        // authorization buttons each follow their own config or manager flag, and only the phone
        // button is always shown.
        boolean guestVisible = false;
        boolean phoneLoginVisible = false;
        boolean tapTapLoginVisible = false;
        boolean authLoginVisible = false;

        if (!(MDKConfig.getInstance().getInitConfig().isTemple())) {
            if (MDKConfig.getInstance().getInitConfig().isAccount()) {
                phoneLoginVisible = true;
                guestVisible = MDKConfig.getInstance().getInitConfig().hasGuest();
                tapTapLoginVisible = MDKConfig.getInstance().getInitConfig().hasTapTap();
                authLoginVisible = AuthLoginManager.INSTANCE.hasAuthLoginEntry();
            }
        }

        ComboElement guestLoginButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.GuestLoginButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        if (!uiEvent.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked()) {
                            ReplaceableUIManager.INSTANCE.showToast(MDKTools.getString("read_user_agreement_first"));
                            return null;
                        }
                        LoginManager.getInstance().showBindAccountTips(true);
                        return null;
                    }
                },
                MDKTools.getString("fast_game"),
                guestVisible,
                null
        );
        uiEvent.elementsManager().registerElement(guestLoginButton);

        ComboElement phoneLoginButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.PhoneLoginButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // The phone screen is shown first, then this one closes. phoneLogin(null)
                        // keeps the game's stored callback.
                        LoginManager.getInstance().phoneLogin(null);
                        uiEvent.closeUI();
                        return null;
                    }
                },
                MDKTools.getString("phone_login"),
                phoneLoginVisible,
                null
        );
        uiEvent.elementsManager().registerElement(phoneLoginButton);

        ComboElement tapTapLoginButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.TapTapLoginButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        if(!uiEvent.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked()) {
                            ReplaceableUIManager.INSTANCE.showToast(MDKTools.getString("read_user_agreement_first"));
                            return null;
                        }
                        presenter.tapTapLogin();
                        return null;
                    }
                },
                MDKTools.getString("tap_tap"),
                tapTapLoginVisible,
                null
        );
        uiEvent.elementsManager().registerElement(tapTapLoginButton);

        ComboElement loginMysButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.AuthLoginButton",
                ((jsonObject, iNormalCallback) -> {
                    if(!uiEvent.elementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked()) {
                        ReplaceableUIManager.INSTANCE.showToast(MDKTools.getString("read_user_agreement_first"));
                        return null;
                    }
                    presenter.authLogin();
                    return null;
                }),
                MDKTools.getString("login_mys"),
                authLoginVisible,
                null
        );
        uiEvent.elementsManager().registerElement(loginMysButton);

        ComboElement enterButton = ComboElementFactory.INSTANCE.baseElement(
                "Login.AccountLogin.EnterGameButton",
                new Function2<JSONObject, INormalCallback, Unit>() {
                    @Override
                    public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                        // 把用户协议的勾选状态一并传给登录
                        AbstractComboUIEvent<? extends IUILifecycle> accountLoginEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent(
                                "Login.AccountLogin"
                        );
                        boolean userAgree = accountLoginEvent.elementsManager().getElement(
                                "Login.AccountLogin.UserAgreementCheckBox"
                        ).isChecked();
                        // Unlike the phone screen, the agreement state goes to the presenter
                        // rather than being checked here, so the presenter decides how an
                        // unchecked box is handled.
                        presenter.login(jsonObject, userAgree);
                        return null;
                    }
                },
                MDKTools.getString("enter_game"),
                true,
                null
        );
        uiEvent.elementsManager().registerElement(enterButton);
    }

    /**
     * Fills in the username field on the account screen. Empty or null input is ignored. The
     * element is looked up on the event registered as Login.AccountLogin, so this has an effect
     * only after registerPluginUI() has run.
     */
    public void accountLoginWithUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        AbstractComboUIEvent<? extends IUILifecycle> loginEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin");

        ComboElement accountEdit = loginEvent.elementsManager().getElement("Login.AccountLogin.AccountInput");
        accountEdit.setText(username);


        List<ComboElement> updateUIList = new ArrayList<>();
        updateUIList.add(accountEdit);

        // Only the changed input element goes through updateUI(), not the whole element set.
        loginEvent.updateUI(updateUIList);
    }

    public void selectUi() {
        // The native chooser opens only when a saved account that is not from the third-party
        // login exists and no plugin UI has been registered. Otherwise the choice falls back to
        // account login (non-normal config) or phone login, keeping the stored callback.
        if (DBManager.getInstance().getFirstNotTapTap() != null && !ReplaceableUIManager.INSTANCE.getHasRegisterPluginUi()) {
            CommonUIManager.INSTANCE.registerCommonUIEvents();
            openSelectUi();
        } else {

            if (!MDKConfig.getInstance().getInitConfig().isNormal()) {
                accountLogin(null);
            } else {
                phoneLogin(null);
            }
        }
    }

    /**
     * Back target for the login screens: the chooser when a suitable saved account exists, or else
     * the authorization view when it exists and needs a back route. In any other case nothing
     * opens, and the caller still closes its own screen.
     */
    private void backSelectUi() {
        if (DBManager.getInstance().getFirstNotTapTap() != null) {
            openSelectUi();
        } else {
            if(AuthLoginManager.INSTANCE.hasAuthLoginView() && AuthLoginManager.INSTANCE.getNeedBack()) {
                AuthLoginManager.INSTANCE.openAuthLoginView();
            }
        }
    }

    /**
     * CLEAR_TOP together with NEW_TASK removes activities above an existing chooser instead of
     * stacking a second one.
     */
    private void openSelectUi() {
        Intent toSelectIntent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        toSelectIntent.putExtra("model", "com.landaRen.sdk.platform.module.login.SelectUiActivity");
        toSelectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        MDKConfig.getInstance().getActivity().startActivity(toSelectIntent);
    }

    /**
     * 双账号，免登陆
     */
    public void autoLogin() {
        // Passes no legacy credentials, so the presenter works from what it reads itself, such as
        // the saved account.
        autoLogin(null, null, null);
    }

    /**
     * Silent login runs behind a Common.Loading screen. The toast event and the loading event are
     * registered again on every call, the loading screen is shown, and then verification starts in
     * the presenter.
     */
    public void autoLogin(String token, String uid, String account) {
        // A default toast event that shows the text of its "Common.Toast.Notice" element as a
        // system toast. It has no lifecycle presenter and its close() does nothing, so there is
        // nothing to dismiss.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>("Common.Toast", new DefaultElementsManager(
                "Common.Toast"
        )) {
            @Override
            public void show() {
                ToastUtils.show(findElementById("Common.Toast.Notice").getText());
            }

            @Override
            public IUILifecycle getLifecyclePresenter() {
                return IUILifecycle.NONE.INSTANCE;
            }

            @Override
            public void close() {
            }
        });
        // The presenter takes (uid, token, account), a different order from this method's (token,
        // uid, account) parameters.
        NewAutoLoginPresenter presenter = new NewAutoLoginPresenter("Common.Loading", uid, token, account);
        BaseActivityComboUIEvent<NewAutoLoginPresenter> newEvent = new BaseActivityComboUIEvent<NewAutoLoginPresenter>("Common.Loading") {
            @Override
            public void show() {
                if (isAutoLoging) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    try {
                        hashMap.put("error_type", "repeated auto login");
                        Account loggingAccount = MDKConfig.getInstance().getLoggingAccount();
                        hashMap.put("logging_account", loggingAccount == null ? "null" : loggingAccount.toString());
                    } catch (Exception exception) {
                        // NOP
                    }
                    // A repeated show() only sends the report. No second loading activity is
                    // started, and the flag stays set.
                    KibanaDataReport.Companion.getInstance().report(hashMap);
                    return;
                }
                isAutoLoging = true;
                Intent autoLoginIntent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                    autoLoginIntent.putExtra("model", "com.landaRen.sdk.platform.module.login.NewAutoLoginActivity");
                autoLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MDKConfig.getInstance().getActivity().startActivity(autoLoginIntent);
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
                // The guard is cleared only when the framework finishes the loading activity
                // through this method. Any other way the activity ends leaves the flag set.
                isAutoLoging = false;
            }

            @Override
            public NewAutoLoginPresenter getLifecyclePresenter() {
                return presenter;
            }
        };

        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(newEvent);

        // The loading screen is requested before verification starts, so a result from the
        // presenter can close a screen that is already open.
        ReplaceableUIManager.INSTANCE.showUserInterface("Common.Loading");
        presenter.startVerify();

    }

    /**
     * 注册弹窗
     *
     * @param activity activity
     */
    public void showRegisterTips(Activity activity) {
        // Uses type 1 as the default for the register tips screen.
        showRegisterTips(activity, 1);
    }


    /**
     * 注册弹窗
     *
     * @param activity activity
     * @param type     type
     */
    public void showRegisterTips(Activity activity, int type) {
        // The intent is built with the MDKConfig activity as context but started from the activity
        // argument. The type is passed through as the "type" extra.
        Intent registerIntent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        registerIntent.putExtra("model", "com.landaRen.sdk.platform.module.login.RegisterTipsActivity");
        registerIntent.putExtra("type", type);
        registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(registerIntent);
    }

    /**
     * 绑定账号弹窗
     *
     * @param visible visible
     */
    public void showBindAccountTips(boolean visible) {
        // An empty theme string stands for the default dialog theme.
        showBindAccountTips(visible, "");
    }

    /**
     * 绑定账号弹窗
     *
     * @param visible visible
     * theme: 主题
     */
    public void showBindAccountTips(boolean visible, String theme) {
        // Delegates to the guest bind tips manager, which owns the dialog.
        // destroyBindAccountTips() below tears it down through the same manager.
        GuestBindTipsManager.Companion.getInstance().show(visible, theme);
    }

    public void destroyBindAccountTips() {
        GuestBindTipsManager.Companion.getInstance().destroy();
    }

    /**
     * 跳转账号认证页
     *
     * @param context    context
     * @param phone      phone
     * @param code       code
     * @param isBind     isBind
     * @param safety     safety
     * @param entity     entity
     */
    public void startLoginVerify(Activity context, String phone, int code, boolean isBind, boolean safety, PhoneLoginEntity entity) {
        // Delegates with no extra intent, so only the named extras are sent.
        startLoginVerify(context, phone, code, isBind, safety, null, entity);
    }

    /**
     * 跳转账号认证页
     *
     * @param context    context
     * @param phone      phone
     * @param code       code
     * @param isBind     isBind
     * @param safety     safety
     * @param bundle     bundle
     * @param entity     entity
     */
    public void startLoginVerify(Activity context, String phone, int code, boolean isBind, boolean safety, Intent bundle, PhoneLoginEntity entity) {
        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.other.AccountVerifyActivity");
        intent.putExtra("account_verify_type", code);
        intent.putExtra("bind", isBind);
        intent.putExtra("phone", phone);
        intent.putExtra("safety", safety);
        intent.putExtra("KEY_ENTITY", entity);
        // Extras from the bundle intent are copied after the named ones, so a bundle key with the
        // same name, such as "phone", replaces the value set above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // CLEAR_TOP removes activities above an existing verification screen instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Equivalent to selectUi(): the chooser, or account or phone login, keeping the stored
     * callback.
     */
    public void showLoginUI() {
        selectUi();
    }

    public void closeLoginUI() {
        // Both login screens are closed, whichever is open. No cancel is reported to the game.
        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.PhoneLogin");
        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.AccountLogin");
    }

    /**
     * Every page opened here gets the "forget_pwd" title, whatever the URL.
     */
    public void showWeb(String url) {
        WebManager.getInstance().load(url, null, null, ExWebView.Type.NAVIGATION, MDKTools.getString("forget_pwd"), false);
    }

    /**
     * 双账号，账号登陆
     *
     * @param username username
     * @param password password
     */
    public void loginByAccount(String username, String password) {
        // Password login against the account service. The password is RSA-encrypted with the
        // embedded public key, "is_crypto" marks it as encrypted, and the map is completed without
        // a signature before the request is made. Success saves the account and either reports it
        // or hands off to a real-name or face-verification step. Failure is reported through
        // loginFailed().
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("account", username);
        //用RSA公钥加密密码
        requestMap.put("password", RSAUtils.encryptByPublicKey(password,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"));
        requestMap.put("is_crypto", true);

        AccountService.INSTANCE.login(
                null,
                HttpCompleteUtils.Companion.completeNotSign(requestMap)).subscribe(
                new SimpleSubscriber<PhoneLoginEntity>() {

                    @Override
                    public void call(PhoneLoginEntity entity) {
                        // The account from the response is tagged with the typed username and
                        // TYPE_ACCOUNT. The instance that saveOrUpdate() returns, not the local
                        // one, becomes the current account.
                        LoginEntity loginEntity = entity.getAccount();
                        Account account = loginEntity.toAccount();
                        account.setLoginAccount(username);
                        account.setType(Account.TYPE_ACCOUNT);
                        Account savedAccount = DBManager.getInstance().saveOrUpdate(account);
                        MDKConfig.getInstance().setCurrentAccount(savedAccount);
                        // Checks run in this order: bind real name, modify real name, face
                        // verification. Only when none is required does this method report success
                        // itself. The other branches hand the flow to those screens without
                        // calling loginResult() or loginFailed() here.
                        if (entity.needBindRealName()) {
                            RealNameManager.getInstance().open(RealNameManager.TYPE_LOGIN);
                        } else if (entity.needModifyRealName()) {
                            ModifyRealNameActivity.Companion.navigate(entity);
                        } else if (entity.needRealPerson()) {
                            FaceVerifyActivity.Companion.navigate(entity);
                        } else {
                            loginResult(loginEntity.getUid(), loginEntity.getToken(), false);
                            // The old-style success tips are shown right after loginResult() posts
                            // its delayed callback, so the tips can appear before the game hears
                            // of the login.
                            LoginSuccessTipsManager.getInstance().showOld();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An APIException reports its code and message. Any other error reports -1
                        // with its message.
                        if (e instanceof APIException) {
                            APIException exception = (APIException) e;
                            loginFailed(exception.getCode(), exception.getDescribe());
                        } else {
                            loginFailed(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the live list, not a copy. Changes made by the caller affect registration directly.
     */
    public List<IMiHoYoSDKNotifyCallback> getNotifyCallbacks() {
        return mNotifyCallbacks;
    }

    public LoginCallback getCallback() {
        return mCallback;
    }

    /**
     * Replaces the target for all later results, including those from flows already running.
     */
    public void setCallback(LoginCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 登陆成功
     */
    public void loginResult(final String uid, final String token, final boolean isGuest) {
        // Ends the in-progress state that login() set.
        logining = false;
        // A completed login: the next login() with a saved account logs in silently.
        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", false);
        // Without a callback, nothing more happens.
        if (mCallback != null) {
            final Account account = MDKConfig.getInstance().getCurrentAccount();
            if (account != null) {
                // The bind callback runs when the current account has a mobile number, and the
                // real-name callback when it has an identity card. Both run before the success
                // callback, which is posted later.
                if (!TextUtils.isEmpty(account.getMobile())) {
                    InitManager.INSTANCE.callBindCallback(uid);
                }
                if (!TextUtils.isEmpty(account.getIdentityCard())) {
                    InitManager.INSTANCE.callRealNameCallback(uid);
                }
            }
            //转主线程回调
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs about 500 ms later on the main thread. mCallback and flagVerifyAccount
                    // are read at that moment, not when the task was posted, so a change in
                    // between affects the delivered call. The new-account flag is false when there
                    // is no current account.
                    mCallback.onSuccess(uid, token, isGuest, account != null && account.isNewAccount(true), flagVerifyAccount);
                }
            }, 500);
        }
    }


    /**
     * 登陆失败
     */
    public void loginFailed(int code, String msg) {
        // Wraps the code and message as JSON before calling the callback. Example:
        // loginFailed(-100, "x") sends code -100 together with a string holding "ret":"-100" and
        // "msg":"x". The code is turned into text by string concatenation.
        if (mCallback != null) {
            Map<String, String> errMsg = new HashMap<>();
            errMsg.put("ret", code + "");
            errMsg.put("msg", msg);
            mCallback.onFailed(code, GsonUtils.toString(errMsg));
        }
    }

    /**
     * 登陆取消
     */
    public void loginCancel() {
        // Without a callback, the cancel is dropped.
        if (mCallback == null) {
            return;
        }
        mCallback.onCancel();
    }

    /**
     * 保存老版登录信息
     */
    public void setOldAutoLogin(String newAccount, String newToken, String newUid) {
        // Rejects input when the three-value emptiness check fails, and leaves the fields
        // unchanged.
        if (StringUtils.isEmpty(newAccount,newToken,newUid)) {
            LogUtils.w("token , uid or account is empty");
            return;
        }
        oldAutoToken = newToken;
        oldAutoUid = newUid;
        oldAutoAccount = newAccount;
        // The fields are already updated when this check runs, so without an activity the values
        // stay in memory for this process but are not written to preferences.
        if (MDKTools.isActivityEmpty()) {
            LogUtils.w("setOldAutoLogin activity is null");
            return;
        }
        JSONObject autoLoginJson = new JSONObject();
        try {
            autoLoginJson.putOpt("token", newToken);
            autoLoginJson.putOpt("uid", newUid);
            autoLoginJson.putOpt("username", newAccount);
        } catch (JSONException e) {
            LogUtils.w(e);
        }
        // Writes the JSON that login() reads back when no saved account exists.
        PreferenceTools.saveString(MDKConfig.getInstance().getActivity(), "mdk_old_auto_login", autoLoginJson.toString());
    }

    /**
     * Only the in-memory values are cleared. The "mdk_old_auto_login" preference is left as it is,
     * so a later login() can read it back.
     */
    public void clearOldAutoLogin() {
        oldAutoUid = "";
        oldAutoToken = "";
        oldAutoAccount = "";
    }

    /**
     * Refreshes the current account from the server and reports its email, mobile, identity card
     * and email-verify state. Without a current account it shows or logs a "log in first" message
     * and never calls the callback.
     */
    public void checkUserState(final CheckUserStateCallback callback) {
        if(MDKConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"));
            return;
        }
        final Map<String, String> requestMap = new HashMap<>();
        final Account current = MDKConfig.getInstance().getCurrentAccount();
        requestMap.put("uid", current.getUid());
        requestMap.put("token", current.getToken());
        AccountService.INSTANCE.autoLogin(requestMap).subscribe(new SimpleSubscriber<PhoneLoginEntity>() {

            @Override
            public void call(PhoneLoginEntity entity) {
                // The success path saves and reports only when a callback exists and
                // "login_status" is false. Otherwise the refreshed data is dropped and the
                // callback is not called at all.
                if (callback != null && !PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(), "login_status")) {
                    final Account account = entity.getAccount().toAccount();
                    // If the current account changed or logged out while the request was in flight,
                    // the response is dropped.
                    if(MDKConfig.getInstance().getCurrentAccount() == null || !MDKConfig.getInstance().getCurrentAccount().getUid().equals(account.getUid())) {
                        return;
                    }

                    // A response with an empty token is ignored, and the callback is not called.
                    if (TextUtils.isEmpty(account.getToken())) {
                        return;
                    }
                    // The login name, nickname and type of the account held at request time are
                    // copied onto the refreshed account before it is saved and made current.
                    account.setLoginAccount(current.getLoginAccount());
                    account.setNickName(current.getNickName());
                    account.setType(current.getType());
                    Account savedAccount = DBManager.getInstance().saveOrUpdate(account);
                    MDKConfig.getInstance().setCurrentAccount(savedAccount);
                    // The reported values come from the response entity, while the stored account
                    // is the saved copy.
                    callback.onResult(entity.getAccount().getEmail(), entity.getAccount().getMobile(), entity.getAccount().getIdentityCard(),entity.getAccount().getEmailVerify());
                }
            }

            @Override
            public void onError(Throwable e) {
                if(callback != null) {
                    // On any error the callback gets the values cached on the account held at
                    // request time, through its not-null getters.
                    callback.onResult(current.getNotNullEmail(), current.getNotNullMobile(), current.getNotNullIdentityCard(),current.getNotNullEmailVerify());
                }
            }
        });
    }

    /**
     * Returns the cached state at once as a JSON string with "email", "mobile", "idcard" and
     * "is_email_verify". Without a current account all four values are empty and no request is
     * made. Otherwise a background refresh starts, but the string returned here never reflects its
     * result.
     */
    public String checkUserState() {
        Map<String,String> map = new HashMap<>();
        map.put("email","");
        map.put("mobile","");
        map.put("idcard","");
        map.put("is_email_verify", "");
        if(MDKConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"));
            return JSONHelper.INSTANCE.toJSONString(map);
        } else {
            map.put("email",MDKConfig.getInstance().getCurrentAccount().getNotNullEmail());
            map.put("mobile",MDKConfig.getInstance().getCurrentAccount().getNotNullMobile());
            map.put("idcard",MDKConfig.getInstance().getCurrentAccount().getNotNullIdentityCard());
            map.put("is_email_verify",MDKConfig.getInstance().getCurrentAccount().getNotNullEmailVerify());
        }

        final Map<String, String> requestMap = new HashMap<>();
        final Account current = MDKConfig.getInstance().getCurrentAccount();
        requestMap.put("uid", current.getUid());
        requestMap.put("token", current.getToken());
        AccountService.INSTANCE.autoLogin(requestMap).subscribe(new SimpleSubscriber<PhoneLoginEntity>() {

            @Override
            public void call(PhoneLoginEntity entity) {
                // Like the callback version, the refresh is saved only while "login_status" is
                // false, the uid still matches the current account and the token is not empty.
                if (!PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(), "login_status")) {
                    Account account = entity.getAccount().toAccount();
                    if(MDKConfig.getInstance().getCurrentAccount() == null || !MDKConfig.getInstance().getCurrentAccount().getUid().equals(account.getUid())) {
                        return;
                    }
                    if (TextUtils.isEmpty(account.getToken())) {
                        return;
                    }
                    account.setLoginAccount(current.getLoginAccount());
                    account.setNickName(current.getNickName());
                    account.setType(current.getType());
                    Account savedAccount = DBManager.getInstance().saveOrUpdate(account);
                    MDKConfig.getInstance().setCurrentAccount(savedAccount);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof APIException) {
                    APIException exception = (APIException) e;
                    int errorCode = exception.getCode();
                    String errorMsg = exception.getDescribe();
                    // Only an invalid-token error triggers the token-invalid action with the
                    // server's message. Every other error, including those that are not API
                    // errors, is ignored.
                    if (errorCode == APIException.TOKEN_INVALID) {
                        LogUtils.d("check user state failed,code:" + errorCode + " message:" + errorMsg);
                        TokenInvalidAction.INSTANCE.invoke(MDKConfig.getInstance().getActivity(), errorMsg, null);
                    }
                }
            }
        });
        // Built from the values read before the request, so it is returned without waiting for the
        // refresh.
        return JSONHelper.INSTANCE.toJSONString(map);
    }

    public void clearAccount() {
        // 不做任何处理
    }
}
