package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.app.Dialog;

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

/**
 * Human-verification step before an SDK request. The server answers a pre-verify call first. When
 * its action is ACTION_GEETEST, a Geetest captcha dialog runs; otherwise the check passes at once.
 * Every method here starts with the same guard: when m__m is set and reports a redirect for the
 * method's index, the call goes to invocationDispatch and the body below is skipped.
 */
public class ManMachineVerify {
    public static RuntimeDirector m__m;
    /**
     * The five strings go to CommonService.manMachineVerify unchanged and in this order. The
     * captcha runs on ComboApplication's current activity, so an activity must be in the
     * foreground if the server asks for Geetest.
     */
    public static void verify(String str, String str2, String str3, String str4, String str5, final MMVerifyCallback mMVerifyCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, null, str, str2, str3, str4, str5, mMVerifyCallback);
            return;
        }
        final String string = MultiLangManager.INSTANCE.getString("phone_message_request");
        // The loading toast stays up until a branch below closes it. On the Geetest path it is
        // closed only when the captcha's button flow starts.
        ReplaceableUIManager.INSTANCE.showToastWithLoading(string);
        CommonService.manMachineVerify(str, str2, str3, str4, str5, new CommonService.SimpleRequestCallback<PreVerifyEntity>() {
            public static RuntimeDirector m__m;
            @Override
            public void onSuccess(final PreVerifyEntity preVerifyEntity) {
                RuntimeDirector runtimeDirector2 = m__m;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                    runtimeDirector2.invocationDispatch(0, this, preVerifyEntity);
                } else if (!preVerifyEntity.getAction().equals("ACTION_GEETEST")) {
                    // passed fires before the loading toast is closed, and carries only the
                    // pre-verify id, e.g. "id=42".
                    mMVerifyCallback.passed("id=" + preVerifyEntity.getId());
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                } else {
                    ManMachineVerify.startGeeTest(ComboApplication.getCurrentActivity(), preVerifyEntity, new GeeTestCallback() {
                        public static RuntimeDirector m__m;
                        @Override
                        public void onSuccess(String str6) {
                            String str7 = "";
                            RuntimeDirector runtimeDirector3 = m__m;
                            if (runtimeDirector3 == null || !runtimeDirector3.isRedirect(0)) {
                                try {
                                    // Fields missing from the dialog result come back as empty
                                    // strings from optString, so all four parts are always
                                    // present. Example: id 42, challenge "abc", seccode "def",
                                    // validate "ghi" gives "id=42;c=abc;s=def;v=ghi".
                                    JSONObject jSONObject = new JSONObject(str6);
                                    String optString = jSONObject.optString("geetest_challenge");
                                    String optString2 = jSONObject.optString("geetest_seccode");
                                    String optString3 = jSONObject.optString("geetest_validate");
                                    str7 = "id=" + preVerifyEntity.getId() + ";c=" + optString + ";s=" + optString2 + ";v=" + optString3;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mMVerifyCallback.passed(str7);
                                return;
                            }
                            runtimeDirector3.invocationDispatch(0, this, str6);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable th) {
                RuntimeDirector runtimeDirector2 = m__m;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
                    runtimeDirector2.invocationDispatch(1, this, th);
                    return;
                }
                // Each branch below shows exactly one toast, and the loading toast is closed
                // afterwards in every case.
                super.onError(th);
                String string2 = MultiLangManager.INSTANCE.getString("network_no_connection");
                String string3 = MultiLangManager.INSTANCE.getString("http_unknow_host");
                String string4 = MultiLangManager.INSTANCE.getString("http_time_out");
                if (th instanceof APIException) {
                    ToastUtils.show(((APIException) th).getDescribe());
                } else if (th instanceof HttpException) {
                    HttpException httpException = (HttpException) th;
                    // 429 has to be tested before the generic 4xx prefix, or it would get the 4xx
                    // text. Example: 503 shows the 5xx text followed by "(503)".
                    if (httpException.code() == 429) {
                        string2 = MultiLangManager.INSTANCE.getString("status_code_429");
                        ReplaceableUIManager.INSTANCE.showToast(string2);
                    } else if (String.valueOf(httpException.code()).startsWith("4")) {
                        string2 = MultiLangManager.INSTANCE.getString("status_code_4xx");
                        ReplaceableUIManager.INSTANCE.showToast(string2 + "(" + httpException.code() + ")");
                    } else if (String.valueOf(httpException.code()).startsWith("5")) {
                        string2 = MultiLangManager.INSTANCE.getString("status_code_5xx");
                        ReplaceableUIManager.INSTANCE.showToast(string2 + "(" + httpException.code() + ")");
                    } else {
                        ReplaceableUIManager.INSTANCE.showToast(string3);
                    }
                } else if (th instanceof UnknownHostException) {
                    ReplaceableUIManager.INSTANCE.showToast(string3);
                } else if (th instanceof SocketTimeoutException) {
                    ReplaceableUIManager.INSTANCE.showToast(string4);
                } else if (th instanceof ConnectException) {
                    ReplaceableUIManager.INSTANCE.showToast(string3);
                } else {
                    ReplaceableUIManager.INSTANCE.showToast(string3);
                }
                ReplaceableUIManager.INSTANCE.closeToastWithLoading();
            }
        });
    }
    /**
     * Builds and starts one Geetest flow on the given activity. The utils instance is used once:
     * the dialog result dismisses and destroys it.
     */
    private static void startGeeTest(Activity activity, PreVerifyEntity preVerifyEntity, GeeTestCallback geeTestCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            GT3GeetestUtils gT3GeetestUtils = new GT3GeetestUtils(activity);
            final GT3ConfigBean gT3ConfigBean = new GT3ConfigBean();
            gT3ConfigBean.setPattern(1);
            // Touching outside the dialog must not cancel the captcha.
            gT3ConfigBean.setCanceledOnTouchOutside(false);
            gT3ConfigBean.setLang(null);
            // The request and the webview share the same 10000 limit.
            gT3ConfigBean.setTimeout(10000);
            gT3ConfigBean.setWebviewTimeout(10000);
            final GT3GeetestUtils gT3GeetestUtils2 = gT3GeetestUtils;
            final PreVerifyEntity preVerifyEntity2 = preVerifyEntity;
            final GeeTestCallback geeTestCallback2 = geeTestCallback;
            gT3ConfigBean.setListener(new GT3Listener() {
                public static RuntimeDirector m__m;
                @Override
                public void onButtonClick() {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 != null && runtimeDirector2.isRedirect(4)) {
                        runtimeDirector2.invocationDispatch(4, this, ArrayHelper.EMPTY);
                        return;
                    }
                    // The captcha takes over from here, so the loading toast shown by verify is
                    // closed first.
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                    // The pre-verify data has to be on the config before getGeetest runs.
                    gT3ConfigBean.setApi1Json(preVerifyEntity2.toJSONObject());
                    gT3GeetestUtils2.getGeetest();
                }

                @Override
                public void onDialogResult(String str) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(6)) {
                        // The dialog is closed and the utils released before the result is handed
                        // on.
                        gT3GeetestUtils2.dismissGeetestDialog();
                        gT3GeetestUtils2.destory();
                        geeTestCallback2.onSuccess(str);
                        return;
                    }
                    runtimeDirector2.invocationDispatch(6, this, str);
                }

                @Override
                public void onFailed(GT3ErrorBean gT3ErrorBean) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                        runtimeDirector2.invocationDispatch(0, this, gT3ErrorBean);
                        return;
                    }
                    // Failures are only logged; nothing reaches the caller's callback from here.
                    LogUtils.d("onError :" + gT3ErrorBean.toString());
                }

                @Override
                public void actionAfterDialogShow(Dialog dialog) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 != null && runtimeDirector2.isRedirect(8)) {
                        runtimeDirector2.invocationDispatch(8, this, dialog);
                        return;
                    }
                    // Immersive full screen, then make the dialog focusable again
                    dialog.getWindow().getDecorView().setSystemUiVisibility(5894);
                    dialog.getWindow().clearFlags(8);
                }

                @Override
                public void actionBeforeDialogShow(Dialog dialog) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 != null && runtimeDirector2.isRedirect(7)) {
                        runtimeDirector2.invocationDispatch(7, this, dialog);
                    } else {
                        // Not focusable while showing so the system bars stay hidden
                        dialog.getWindow().setFlags(8, 8);
                    }
                }

                @Override
                public void onClosed(int i) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(5)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(5, this, i);
                }

                @Override
                public void onStatistics(String str) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(2)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(2, this, str);
                }

                @Override
                public void onReceiveCaptchaCode(int i) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(1)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(1, this, i);
                }

                @Override
                public void onSuccess(String str) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(3)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(3, this, str);
                }
            });
            // init receives the fully built config, listener included, and startCustomFlow runs
            // only after it.
            gT3GeetestUtils.init(gT3ConfigBean);
            gT3GeetestUtils.startCustomFlow();
            return;
        }
        runtimeDirector.invocationDispatch(2, null, activity, preVerifyEntity, geeTestCallback);
    }
    /**
     * Receives the raw result string from onDialogResult.
     */
    private interface GeeTestCallback {
        void onSuccess(String str);
    }
    /**
     * Caller's result hook. passed receives the id string built in verify. failed does nothing
     * unless redirected, and the shown code never calls it.
     */
    public interface MMVerifyCallback {
        RuntimeDirector m__m = null;
        default void failed(Throwable th) {
            RuntimeDirector runtimeDirector = m__m;
            if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
                return;
            }
            runtimeDirector.invocationDispatch(0, this, th);
        }
        public abstract void passed(String str);
    }
    /**
     * Same flow as the other verify, but the captcha runs on the given activity. Errors show a
     * toast only for APIException; any other error just closes the loading toast.
     */
    @Deprecated
    public static void verify(final Activity activity, String str, String str2, String str3, String str4, String str5, final MMVerifyCallback mMVerifyCallback) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, null, activity, str, str2, str3, str4, str5, mMVerifyCallback);
            return;
        }
        final String string = MultiLangManager.INSTANCE.getString("phone_message_request");
        ReplaceableUIManager.INSTANCE.showToastWithLoading(string);
        CommonService.manMachineVerify(str, str2, str3, str4, str5, new CommonService.SimpleRequestCallback<PreVerifyEntity>() {
            public static RuntimeDirector m__m;
            @Override
            public void onSuccess(final PreVerifyEntity preVerifyEntity) {
                RuntimeDirector runtimeDirector2 = m__m;
                if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                    runtimeDirector2.invocationDispatch(0, this, preVerifyEntity);
                } else if (!preVerifyEntity.getAction().equals("ACTION_GEETEST")) {
                    mMVerifyCallback.passed("id=" + preVerifyEntity.getId());
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                } else {
                    ManMachineVerify.startGeeTest(activity, preVerifyEntity, new GeeTestCallback() {
                        public static RuntimeDirector m__m;
                        @Override
                        public void onSuccess(String str6) {
                            String str7 = "";
                            RuntimeDirector runtimeDirector3 = m__m;
                            if (runtimeDirector3 == null || !runtimeDirector3.isRedirect(0)) {
                                try {
                                    JSONObject jSONObject = new JSONObject(str6);
                                    String optString = jSONObject.optString("geetest_challenge");
                                    String optString2 = jSONObject.optString("geetest_seccode");
                                    String optString3 = jSONObject.optString("geetest_validate");
                                    str7 = "id=" + preVerifyEntity.getId() + ";c=" + optString + ";s=" + optString2 + ";v=" + optString3;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mMVerifyCallback.passed(str7);
                                return;
                            }
                            runtimeDirector3.invocationDispatch(0, this, str6);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable th) {
                RuntimeDirector runtimeDirector2 = m__m;
                if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(1)) {
                    super.onError(th);
                    if (th instanceof APIException) {
                        ToastUtils.show(((APIException) th).getDescribe());
                    }
                    ReplaceableUIManager.INSTANCE.closeToastWithLoading();
                    return;
                }
                runtimeDirector2.invocationDispatch(1, this, th);
            }
        });
    }
}
