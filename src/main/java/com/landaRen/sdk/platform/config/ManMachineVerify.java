/*
 * Checks with the server whether an account action (given by apiPath and actionType, plus email,
 * mobile and account) needs a human check, and gives the caller a header string through
 * MMVerifyCallback.passed. Both verify overloads show a loading toast and call
 * CommonService.manMachineVerify. On success, an action other than ACTION_GEETEST passes the
 * server id at once; ACTION_GEETEST goes through startGeeTest, whose captcha dialog result is
 * parsed into the header. Each method and callback first asks its class's static m__m
 * RuntimeDirector and, when isRedirect returns true for its index, forwards its arguments to
 * invocationDispatch instead of running its own body.
 */
package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.torvinor.openapi.ComboApplication;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.landaRen.sdk.platform.common.http.CommonService;
import com.landaRen.sdk.platform.entity.PreVerifyEntity;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.net.rxadapter.HttpException;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ManMachineVerify {
    /**
     * While null, or while isRedirect returns false for a method's index, the method runs its own
     * body. Indices here are 0 for the newer verify, 1 for the deprecated one and 2 for
     * startGeeTest.
     */
    public static RuntimeDirector m__m;
    /**
     * Takes the activity for the captcha from ComboApplication.getCurrentActivity() at the moment
     * the server answers, not when verify is called.
     */
    public static void verify(String apiPath, String actionType, String email, String mobile, String account, final MMVerifyCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, null, apiPath, actionType, email, mobile, account, callback);
            return;
        }
        // The loading toast is closed on the direct-pass branch, in onError, or when the captcha
        // button is clicked in onButtonClick.
        ReplaceableUIManager.INSTANCE.showToastWithLoading(MultiLangManager.INSTANCE.getString("phone_message_request"));
        CommonService.manMachineVerify(apiPath, actionType, email, mobile, account, new CommonService.SimpleRequestCallback<PreVerifyEntity>() {
            // Each anonymous class has its own m__m, so its methods are redirected apart from the
            // outer class; the indices count within that class only.
            public static RuntimeDirector m__m;
            @Override
            public void onSuccess(final PreVerifyEntity preVerifyEntity) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, preVerifyEntity);
                } else if (!preVerifyEntity.getAction().equals("ACTION_GEETEST")) {
                    // The caller's passed runs before the loading toast is closed.
                    callback.passed("id=" + preVerifyEntity.getId());
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                } else {
                    ManMachineVerify.startGeeTest(ComboApplication.getCurrentActivity(), preVerifyEntity, new GeeTestCallback() {
                        public static RuntimeDirector m__m;
                        @Override
                        public void onSuccess(String result) {
                            // Starts empty, so if the result is not valid JSON, passed still runs,
                            // with an empty header.
                            String header = "";
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // optString returns an empty string for a missing key, so an
                                    // absent field leaves an empty segment and raises no
                                    // exception. For example, id 7, challenge "a", seccode "b" and
                                    // validate "c" give "id=7;c=a;s=b;v=c".
                                    String challenge = json.optString("geetest_challenge");
                                    String seccode = json.optString("geetest_seccode");
                                    String validate = json.optString("geetest_validate");
                                    header = "id=" + preVerifyEntity.getId() + ";c=" + challenge + ";s=" + seccode + ";v=" + validate;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.passed(header);
                                return;
                            }
                            runtimeDirector.invocationDispatch(0, this, result);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, error);
                    return;
                }
                // super.onError runs first; then exactly one toast is chosen by the type of the
                // error.
                super.onError(error);
                String message = MultiLangManager.INSTANCE.getString("network_no_connection");
                String unknownHostText = MultiLangManager.INSTANCE.getString("http_unknow_host");
                String timeOutText = MultiLangManager.INSTANCE.getString("http_time_out");
                // Server-side API errors show their own description through ToastUtils instead of
                // a fixed localized text.
                if (error instanceof APIException) {
                    ToastUtils.show(((APIException) error).getDescribe());
                } else if (error instanceof HttpException) {
                    HttpException httpException = (HttpException) error;
                    // 429 is tested before the prefix checks because "429" also starts with "4".
                    // 404 shows the 4xx text plus "(404)", 503 shows the 5xx text plus "(503)",
                    // and a code such as 302 falls through to the unknown-host text.
                    if (httpException.code() == 429) {
                        message = MultiLangManager.INSTANCE.getString("status_code_429");
                        ReplaceableUIManager.INSTANCE.showToast(message);
                    } else if (String.valueOf(httpException.code()).startsWith("4")) {
                        message = MultiLangManager.INSTANCE.getString("status_code_4xx");
                        ReplaceableUIManager.INSTANCE.showToast(message + "(" + httpException.code() + ")");
                    } else if (String.valueOf(httpException.code()).startsWith("5")) {
                        message = MultiLangManager.INSTANCE.getString("status_code_5xx");
                        ReplaceableUIManager.INSTANCE.showToast(message + "(" + httpException.code() + ")");
                    } else {
                        ReplaceableUIManager.INSTANCE.showToast(unknownHostText);
                    }
                } else if (error instanceof UnknownHostException) {
                    ReplaceableUIManager.INSTANCE.showToast(unknownHostText);
                } else if (error instanceof SocketTimeoutException) {
                    ReplaceableUIManager.INSTANCE.showToast(timeOutText);
                } else if (error instanceof ConnectException) {
                    ReplaceableUIManager.INSTANCE.showToast(unknownHostText);
                } else {
                    ReplaceableUIManager.INSTANCE.showToast(unknownHostText);
                }
                // Runs after whichever toast was chosen, so the loading indicator is closed on
                // every error branch.
                ReplaceableUIManager.INSTANCE.closeToastWithLoading();
            }
        });
    }
    /**
     * Builds a GT3 config, registers the listener and then calls init and startCustomFlow, in that
     * order, so that init sees the finished config. The server's captcha data is handed over only
     * later, in onButtonClick.
     */
    private static void startGeeTest(Activity activity, PreVerifyEntity preVerifyEntity, GeeTestCallback geeTestCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            GT3GeetestUtils geetestUtils = new GT3GeetestUtils(activity);
            final GT3ConfigBean config = new GT3ConfigBean();
            // A touch outside the dialog does not cancel it; the request timeout and the web view
            // timeout are both set to 10000.
            config.setPattern(1);
            config.setCanceledOnTouchOutside(false);
            config.setLang(null);
            config.setTimeout(10000);
            config.setWebviewTimeout(10000);
            // The listener captures the final config and geetestUtils, so its callbacks act on the
            // same instances that were passed to init.
            config.setListener(new GT3Listener() {
                public static RuntimeDirector m__m;
                @Override
                public void onButtonClick() {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                        runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
                        return;
                    }
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                    config.setApi1Json(preVerifyEntity.toJSONObject());
                    geetestUtils.getGeetest();
                }

                @Override
                public void onDialogResult(String result) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(6)) {
                        geetestUtils.dismissGeetestDialog();
                        geetestUtils.destory();
                        geeTestCallback.onSuccess(result);
                        return;
                    }
                    runtimeDirector.invocationDispatch(6, this, result);
                }

                @Override
                public void onFailed(GT3ErrorBean errorBean) {
                    RuntimeDirector runtimeDirector = m__m;
                    // Only logs the error bean's text.
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, errorBean);
                        return;
                    }
                    LogUtils.d("onError :" + errorBean.toString());
                }

                @Override
                public void actionAfterDialogShow(Dialog dialog) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                        runtimeDirector.invocationDispatch(8, this, dialog);
                        return;
                    }
                    // Immersive full screen, then make the dialog focusable again
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }

                @Override
                public void actionBeforeDialogShow(Dialog dialog) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                        runtimeDirector.invocationDispatch(7, this, dialog);
                    } else {
                        // Not focusable while showing so the system bars stay hidden
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }

                @Override
                public void onClosed(int num) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(5)) {
                        return;
                    }
                    runtimeDirector.invocationDispatch(5, this, num);
                }

                @Override
                public void onStatistics(String result) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
                        return;
                    }
                    runtimeDirector.invocationDispatch(2, this, result);
                }

                @Override
                public void onReceiveCaptchaCode(int code) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
                        return;
                    }
                    runtimeDirector.invocationDispatch(1, this, code);
                }

                @Override
                public void onSuccess(String result) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(3)) {
                        return;
                    }
                    runtimeDirector.invocationDispatch(3, this, result);
                }
            });
            geetestUtils.init(config);
            geetestUtils.startCustomFlow();
            return;
        }
        runtimeDirector.invocationDispatch(2, null, activity, preVerifyEntity, geeTestCallback);
    }
    /**
     * Receives the raw JSON string from the captcha dialog; only startGeeTest's listener calls it.
     */
    private interface GeeTestCallback {
        void onSuccess(String result);
    }
    /**
     * passed is the only abstract method, so callers need supply only passed.
     */
    public interface MMVerifyCallback {
        /**
         * Interface fields are implicitly static final, so this m__m is always null and the
         * default failed returns at once.
         */
        RuntimeDirector m__m = null;
        default void failed(Throwable error) {
            RuntimeDirector runtimeDirector = m__m;
            if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
                return;
            }
            runtimeDirector.invocationDispatch(0, this, error);
        }
        public abstract void passed(String header);
    }
    /**
     * Same flow as the newer overload, but the captcha runs in the activity passed in, and its
     * redirect index is 1.
     */
    @Deprecated
    public static void verify(final Activity activity, String apiPath, String actionType, String email, String mobile, String account, final MMVerifyCallback callback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, null, activity, apiPath, actionType, email, mobile, account, callback);
            return;
        }
        ReplaceableUIManager.INSTANCE.showToastWithLoading(MultiLangManager.INSTANCE.getString("phone_message_request"));
        CommonService.manMachineVerify(apiPath, actionType, email, mobile, account, new CommonService.SimpleRequestCallback<PreVerifyEntity>() {
            public static RuntimeDirector m__m;
            @Override
            public void onSuccess(final PreVerifyEntity preVerifyEntity) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, preVerifyEntity);
                } else if (!preVerifyEntity.getAction().equals("ACTION_GEETEST")) {
                    callback.passed("id=" + preVerifyEntity.getId());
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                } else {
                    ManMachineVerify.startGeeTest(activity, preVerifyEntity, new GeeTestCallback() {
                        public static RuntimeDirector m__m;
                        @Override
                        public void onSuccess(String result) {
                            String header = "";
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String challenge = json.optString("geetest_challenge");
                                    String seccode = json.optString("geetest_seccode");
                                    String validate = json.optString("geetest_validate");
                                    header = "id=" + preVerifyEntity.getId() + ";c=" + challenge + ";s=" + seccode + ";v=" + validate;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.passed(header);
                                return;
                            }
                            runtimeDirector.invocationDispatch(0, this, result);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                RuntimeDirector runtimeDirector = m__m;
                // The error handling is narrower here: only an APIException shows a toast. Other
                // errors only close the loading indicator after super.onError.
                if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
                    super.onError(error);
                    if (error instanceof APIException) {
                        ToastUtils.show(((APIException) error).getDescribe());
                    }
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                    return;
                }
                runtimeDirector.invocationDispatch(1, this, error);
            }
        });
    }
}
