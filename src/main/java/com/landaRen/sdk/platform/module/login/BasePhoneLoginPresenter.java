/*
 * Drives phone-number login in two steps: requesting an SMS code, then logging in with it.
 * getCaptcha checks the number and runs a human check through ManMachineVerify; only when that
 * check passes does realGetCaptcha ask the model for a code and store the returned action in
 * actionType. login will not send a request while actionType is empty, so a code request must have
 * succeeded first. After phoneLogin succeeds, the result is routed to reactivation, real-name
 * binding, real-name change, face verification, or a completed login, and subclasses hear of
 * progress through getCaptchaSuccess and loginSuccess.
 */
package com.landaRen.sdk.platform.module.login;

import android.text.TextUtils;

import com.torvinor.module.platform.http.ProgressSubscriber;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.config.ManMachineVerify;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import rx.Subscription;

public abstract class BasePhoneLoginPresenter<T extends BaseMvpActivity, M extends PhoneLoginModel> extends BaseMvpPresenter<T, M> {

    /**
     * Each method first reads this director; when it is set and isRedirect returns true for that
     * method's index (0 getCaptcha, 1 realGetCaptcha, 2 to 4 the login overloads), the arguments
     * are handed to invocationDispatch and the method's own body is skipped.
     */
    public static RuntimeDirector m__m;

    /**
     * Holds the action from the last successful code request. A failed code request resets it to
     * empty, login refuses to run while it is empty, and the value "Regist" marks the logged-in
     * account as new.
     */
    public String actionType = "";

    public BasePhoneLoginPresenter(T view, M model) {
        super(view, model);
    }

    public void getCaptcha(String phone, IPhoneCaptchaCallback callback) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, phone, callback);
            return;
        }
        // An empty or malformed number only shows a toast and returns, so the callback is never
        // told of success or failure in these cases.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(MDKTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"));
            return;
        }
        //页面验证嗲用
        ManMachineVerify.verify(mActivity.getSdkActivity(),
                "/shield/api/loginCaptcha", "login", null, phone, null, new ManMachineVerify.MMVerifyCallback() {
            public static RuntimeDirector m__m;

            // Only passed is overridden here, so a code is requested only after the check passes.
            @Override
            public void passed(String header) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, header);
                    return;
                }
                // The header returned by verification is passed on as the verifyHeader argument of
                // sendCaptcha.
                realGetCaptcha(phone, header, callback);
            }
        });

    }

    /**
     * Reached only from the verification pass; the request's outcome updates actionType and is
     * reported to the callback, which may be null.
     */
    private void realGetCaptcha(String phone, String verifyHeader, IPhoneCaptchaCallback callback) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, phone, verifyHeader, callback);
            return;
        }
        Subscription subscription = mModel.sendCaptcha(phone, verifyHeader)
                .subscribe(new ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    public static RuntimeDirector m__m;

                    @Override
                    public String getNoticeText() {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(1)) {
                            return (String) director.invocationDispatch(1, this, ArrayHelper.EMPTY);
                        }
                        // Text shown by the progress subscriber while the request is running.
                        return MDKTools.getString("phone_message_request");
                    }

                    @Override
                    public void call(LoginOrRegistCaptchaResp loginOrRegistCaptchaResp) {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, loginOrRegistCaptchaResp);
                            return;
                        }
                        ToastUtils.show(MDKTools.getString("captcha_success"));
                        // actionType is set before getCaptchaSuccess, so the subclass and a later
                        // login both see the new action.
                        actionType = loginOrRegistCaptchaResp.getAction();
                        getCaptchaSuccess(actionType);
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(2)) {
                            director.invocationDispatch(2, this, e);
                            return;
                        }
                        super.onError(e);
                        // Clearing the action makes login refuse until a new code request
                        // succeeds.
                        actionType = "";
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }
                });
        // The request joins the other requests in the presenter's shared compositeSubscription.
        compositeSubscription.add(subscription);
    }

    public abstract void getCaptchaSuccess(String actionType);


    /**
     * The overloads chain down: this one passes needFinish as false, and the next passes a null
     * callback.
     */
    public void login(String phone, String captcha, boolean agree) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, phone, captcha, agree);
            return;
        }
        login(phone, captcha, false, agree);
    }

    public void login(String phone, String captcha, boolean needFinish, boolean agree) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, phone, captcha, needFinish, agree);
            return;
        }
        login(phone, captcha, needFinish, agree, null);
    }

    /**
     * Checks run in order and the first failure shows its toast and returns without calling the
     * callback. A login therefore needs a valid number, a 6-character code, an earlier successful
     * code request and agreement to the user terms.
     */
    public void login(String phone, String captcha, boolean needFinish, boolean agree, IPhoneLoginCallback callback) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, phone, captcha, needFinish, agree, callback);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(MDKTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"));
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"));
            return;
        }
        // Only the length is checked: "12345" is rejected while any 6 characters pass on to the
        // server.
        if (captcha.length() != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"));
            return;
        }
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"));
            return;
        }
        if (!agree) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"));
            return;
        }
        Subscription subscription = mModel.phoneLogin(phone, captcha, actionType)
                .subscribe(new ProgressSubscriber<PhoneLoginEntity>() {
                    public static RuntimeDirector m__m;

                    @Override
                    public String getNoticeText() {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(1)) {
                            return (String) director.invocationDispatch(1, this, ArrayHelper.EMPTY);
                        }
                        return MDKTools.getString("login_request");
                    }

                    @Override
                    public void onNext(PhoneLoginEntity mdkPhoneLoginEntity) {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(2)) {
                            director.invocationDispatch(2, this, mdkPhoneLoginEntity);
                            return;
                        }
                        // Only passes the item on to ProgressSubscriber, which leads to the call
                        // method below.
                        super.onNext(mdkPhoneLoginEntity);
                    }

                    @Override
                    public void call(PhoneLoginEntity loginEntity) {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(0)) {
                            director.invocationDispatch(0, this, loginEntity);
                            return;
                        }
                        // The callback is told of success before the account is saved and the
                        // follow-up screens are chosen.
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        Account account = loginEntity.getAccount().toAccount();
                        if ("Regist".equals(actionType)) {
                            account.setNewAccount();
                        }
                        account.setLoginAccount(phone);
                        account.setType(Account.TYPE_PHONE);

                        // The account returned by saveOrUpdate, not the local object, becomes the
                        // current account.
                        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account));
                        // The SDK activity is finished before any of the follow-up branches below
                        // open their screen.
                        mActivity.getSdkActivity().finish();
                        // Each branch below returns once taken, so only one follow-up runs,
                        // checked in this order: reactivation, real-name binding, real-name
                        // change, face check.
                        if (loginEntity.isReactiveRequired()) {
                            // The account is kept as the logging account for the reactivation
                            // flow, which is given this package's phone-login screen class name.
                            MDKConfig.getInstance().setLoggingAccount(account);
                            ReactivateAccountActivity.Companion.navigate("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity");
                            return;
                        }
                        if (loginEntity.needBindRealName()) {
                            RealNameManager.getInstance().open(new RealNameCallback() {
                                public static RuntimeDirector m__m;

                                @Override
                                public void onSuccess() {
                                    RuntimeDirector director = m__m;
                                    if (director != null && director.isRedirect(0)) {
                                        director.invocationDispatch(0, this, ArrayHelper.EMPTY);
                                        return;
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    RuntimeDirector director = m__m;
                                    if (director != null && director.isRedirect(1)) {
                                        director.invocationDispatch(1, this, ArrayHelper.EMPTY);
                                    }
                                }
                            }, needFinish ? RealNameManager.TYPE_REGISTER : RealNameManager.TYPE_LOGIN);
                            return;
                        }

                        if (loginEntity.needModifyRealName()) {
                            ModifyRealNameActivity.Companion.navigate(loginEntity);
                            return;
                        }
                        if (loginEntity.needRealPerson()) {
                            FaceVerifyActivity.Companion.navigate(loginEntity);
                            return;
                        }
                        // Reached only when no extra step is needed: the uid and token go to
                        // LoginManager with false as the last argument, then the old-style tips
                        // are shown and the subclass is told.
                        LoginManager.getInstance().loginResult(loginEntity.getAccount().getUid(), loginEntity.getAccount().getToken(), false);
                        LoginSuccessTipsManager.getInstance().showOld();
                        loginSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        RuntimeDirector director = m__m;
                        if (director != null && director.isRedirect(3)) {
                            director.invocationDispatch(3, this, e);
                            return;
                        }
                        // Unlike a failed code request, a failed login keeps actionType, so the
                        // same code request still allows another attempt.
                        super.onError(e);
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    public abstract void loginSuccess();

    /**
     * Used by getCaptcha to report the result of the code request; it is never called when the
     * input checks fail.
     */
    public interface IPhoneCaptchaCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Passed through the login overloads; null when the shorter overloads are used.
     */
    public interface IPhoneLoginCallback {
        void onSuccess();

        void onFailed();
    }
}
