/*
 * Drives the real-name verification screen and reports its outcome to one stored listener. Every
 * `open` overload fills in defaults and ends in the seven-argument `open`. That method stores the
 * listener and type, then registers a UI event for `Login.RealName`. The event launches
 * `SdkActivity` hosting `NewRealNameActivity` and supplies a presenter. It also registers buttons,
 * texts and inputs, then shows the interface. The confirm button hands the typed name and identity
 * to the presenter. The back button opens a leave prompt whose exit path calls `callback(false)`.
 * `callback` delivers the result once and then clears the listener.
 */
package com.landaRen.sdk.platform.module.realname;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.CommonUIManager;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.sdk.platform.module.web.view.ExWebView;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Every method first checks `m__m`: when it is set and `isRedirect` is true for that method's
 * index, the call and its boxed arguments go to `invocationDispatch` and the local body is
 * skipped. Each anonymous class below repeats this with its own `m__m` and indices.
 */
public class RealNameManager {
    /**
     * These are the values callers pass as `realType`; `open` copies the value into `mRealType`
     * without checking that it is one of them.
     */
    public static final int TYPE_BIND = 3;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_PAY = 4;
    public static final int TYPE_REGISTER = 2;
    public static final int TYPE_TAPTAP = 5;
    public static RuntimeDirector m__m;
    /**
     * Holds the listener for the current flow. Each full `open` overwrites it without notifying
     * the earlier listener, and `callback` clears it after one delivery.
     */
    public RealNameCallback mCallback;
    public int mRealType = TYPE_LOGIN;

    /**
     * Holder class: the JVM creates `INSTANCE` when `Inner` is first touched, which happens on the
     * first `getInstance` call, so creation is lazy and happens once.
     */
    private static class Inner {
        public static final RealNameManager INSTANCE = new RealNameManager();
    }

    public static RealNameManager getInstance() {
        if (m__m == null || !m__m.isRedirect(0)) {
            return Inner.INSTANCE;
        }
        return (RealNameManager) m__m.invocationDispatch(0, null, ArrayHelper.EMPTY);
    }

    /**
     * This form keeps the caller's close texts and login-callback flag but passes an empty back
     * model and null back data. If the user confirms leaving, the confirm dialog therefore reopens
     * the login UI.
     */
    public void open(boolean isLoginCallback, String closeNotice, String closeLeftBtn, RealNameCallback callback,
                     int realType) {
        if (m__m == null || !m__m.isRedirect(1)) {
            open("", null, closeNotice, closeLeftBtn, isLoginCallback, callback, realType);
        } else {
            m__m.invocationDispatch(1, this,
                    new Object[]{Boolean.valueOf(isLoginCallback), closeNotice, closeLeftBtn, callback, Integer.valueOf(realType)});
        }
    }

    /**
     * This form stores no listener. A later `callback` then only runs the success reporting and
     * notifies nobody.
     */
    public void open(int realType) {
        if (m__m == null || !m__m.isRedirect(2)) {
            open(null, realType);
        } else {
            m__m.invocationDispatch(2, this, new Object[]{Integer.valueOf(realType)});
        }
    }

    /**
     * Adds a listener to the `open(int)` form; the chain continues with an empty back model and
     * null data.
     */
    public void open(RealNameCallback callback, int realType) {
        if (m__m == null || !m__m.isRedirect(3)) {
            open("", null, callback, realType);
        } else {
            m__m.invocationDispatch(3, this, new Object[]{callback, Integer.valueOf(realType)});
        }
    }

    /**
     * Passes a null listener; the remaining defaults come from the four-argument form below.
     */
    public void open(String backModel, Intent backData, int realType) {
        if (m__m == null || !m__m.isRedirect(4)) {
            open(backModel, backData, null, realType);
        } else {
            m__m.invocationDispatch(4, this,
                    new Object[]{backModel, backData, Integer.valueOf(realType)});
        }
    }

    /**
     * Fills in the last defaults: empty close notice and button text, which later fall back to
     * resource strings, and `isLoginCallback` true, so leaving never clears the activity stack.
     */
    public void open(String backModel, Intent backData, RealNameCallback callback, int realType) {
        if (m__m == null || !m__m.isRedirect(5)) {
            open(backModel, backData, "", "", true, callback, realType);
        } else {
            m__m.invocationDispatch(5, this,
                    new Object[]{backModel, backData, callback, Integer.valueOf(realType)});
        }
    }

    /**
     * All overloads end here. The listener and type are stored first, then the event and each
     * element are registered, and `showUserInterface` runs only after the last registration.
     */
    public void open(String backModel, Intent backData, String closeNotice, String closeLeftBtn,
                     boolean isLoginCallback, RealNameCallback callback, int realType) {
        if (m__m == null || !m__m.isRedirect(6)) {
            this.mCallback = callback;
            this.mRealType = realType;
            // The event's methods capture this call's arguments, so each `open` builds and
            // registers a fresh event whose presenter, extras and exits match that call.
            final BaseActivityComboUIEvent<NewRealNamePresenter> comboUIEvent = new BaseActivityComboUIEvent<NewRealNamePresenter>(
                    "Login.RealName") {
                public static RuntimeDirector m__m;

                @Override
                public void show() {
                    if (m__m == null || !m__m.isRedirect(1)) {
                        // Starts `SdkActivity` from the configured activity and names
                        // `NewRealNameActivity` in the `model` extra.
                        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                        intent.putExtra("model", NewRealNameActivity.class.getName());
                        // Back data is merged only when a back model is given. For example,
                        // `open("", data, type)` puts neither `back_model` nor any of `data`'s
                        // extras.
                        if (!TextUtils.isEmpty(backModel)) {
                            intent.putExtra("back_model", backModel);
                            if (backData != null) {
                                intent.putExtras(backData);
                            }
                        }
                        // Empty close texts are not put, so the extras are absent rather than
                        // empty strings.
                        if (!TextUtils.isEmpty(closeNotice)) {
                            intent.putExtra("realname_close_notice", closeNotice);
                        }
                        if (!TextUtils.isEmpty(closeLeftBtn)) {
                            intent.putExtra("realname_close_left_btn", closeLeftBtn);
                        }
                        intent.putExtra("is_login_callback", isLoginCallback);
                        // `CLEAR_TOP` removes activities above an existing `SdkActivity` in its
                        // task before delivering the intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MDKConfig.getInstance().getActivity().startActivity(intent);
                        return;
                    }
                    m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
                }

                @Override
                public void closeActivity(Activity activity) {
                    if (m__m == null || !m__m.isRedirect(2)) {
                        activity.finish();
                    } else {
                        m__m.invocationDispatch(2, this, new Object[]{activity});
                    }
                }

                @Override
                public NewRealNamePresenter getLifecyclePresenter() {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return new NewRealNamePresenter(getInterfaceId(), isLoginCallback, backModel);
                    }
                    return (NewRealNamePresenter) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                }
            };
            // The returned manager collects the elements of the `Login.RealName` interface. Each
            // element pairs an id with a handler, a text argument, a flag and a last optional
            // string.
            IElementsManager manager = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(comboUIEvent);
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.ConfirmButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject parameters, INormalCallback callback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        try {
                            String uid;
                            String token;
                            if (backData != null) {
                                uid = backData.getStringExtra("uid");
                                token = backData.getStringExtra("token");
                            } else {
                                uid = null;
                                token = null;
                            }
                            String name = parameters.optString("name");
                            String identity = parameters.optString("identity");
                            ((NewRealNamePresenter) comboUIEvent.getLifecyclePresenter()).verify(name, identity, uid, token);
                        } catch (Exception e) {
                            ComboLog.e("realname verify param err:", e);
                        }
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{parameters, callback});
                }
            }, MDKTools.getString("realname_button_finish"), true, null));
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.BackButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject parameters, INormalCallback callback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        // With no custom notice, the message is the `realname_close_notice` format
                        // filled with the login string. The confirm dialog then decides whether to
                        // leave or stay.
                        RealNameManager.this.showRealNameConfirm(TextUtils.isEmpty(closeNotice) ? String.format(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")) : closeNotice, closeLeftBtn, Boolean.valueOf(isLoginCallback), backModel);
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{parameters, callback});
                }
            }, "", true, null));
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.HelpButton", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject parameters, INormalCallback callback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        // Opens the real-name help page in a navigation web view; the form and the
                        // listener are left as they are.
                        WebManager.getInstance().load(MdkDomain.webRealNameQuestion, null, null, ExWebView.Type.NAVIGATION, "", false);
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{parameters, callback});
                }
            }, "", true, null));
            // Display-only elements such as the title, notice and the two tips have handlers that
            // do nothing locally; each shows the resource string passed as its text argument.
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.Title", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                }
            }, MDKTools.getString("title_realname"), true, null));
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.Notice", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                }
            }, MDKTools.getString("realname_notice"), true, null));
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.NameTip", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                }
            }, MDKTools.getString("realname_account_notice"), true, null));
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.IDTip", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                }
            }, MDKTools.getString("realname_number_notice"), true, null));
            // The two input elements pass an empty text argument and their resource string as the
            // last argument.
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.NameInput", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                }
            }, "", true, MDKTools.getString("realname_account")));
            manager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.IDInput", new Function2<JSONObject, INormalCallback, Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        return null;
                    }
                    return (Unit) m__m.invocationDispatch(0, this, new Object[]{jsonObject, iNormalCallback});
                }
            }, "", true, MDKTools.getString("realname_number")));
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.RealName");
            return;
        }
        m__m.invocationDispatch(6, this,
                new Object[]{backModel, backData, closeNotice, closeLeftBtn, Boolean.valueOf(isLoginCallback), callback, Integer.valueOf(realType)});
    }

    /**
     * Shows the leave prompt. Each empty text first falls back to a resource string: an empty
     * `closeNotice` becomes `delete_account_notice` and an empty `closeLeftBtn` becomes `cancel`.
     * The resulting `closeLeftBtn` value is passed to `showDefaultConfirm` as `rightBtn`.
     */
    private void showRealNameConfirm(String closeNotice, String closeLeftBtn, Boolean isLoginCallback,
                                     String backModel) {
        if (m__m == null || !m__m.isRedirect(7)) {
            String title = MDKTools.getString("realname_continue");
            if (TextUtils.isEmpty(closeNotice)) {
                closeNotice = MDKTools.getString("delete_account_notice");
            }
            String rightBtn = closeLeftBtn;
            if (TextUtils.isEmpty(closeLeftBtn)) {
                rightBtn = MDKTools.getString("cancel");
            }
            // `title` is loaded just above, so this fallback applies only when the
            // `realname_continue` string resolves to empty.
            if (TextUtils.isEmpty(title)) {
                title = MDKTools.getString("delete_ensure");
            }
            CommonUIManager.INSTANCE.showDefaultConfirm(closeNotice, rightBtn, title, new CommonUIManager.IConfirmAction() {
                public static RuntimeDirector m__m;

                @Override
                public void onLeftButtonClick(JSONObject param, INormalCallback callback) {
                    // Leaving: failure is reported first. That also clears `mCallback`, so a later
                    // `callback(true)` reaches no listener.
                    if (m__m == null || !m__m.isRedirect(1)) {
                        RealNameManager.getInstance().callback(false);
                        // The whole activity stack is cleared only when the flow was not opened as
                        // a login callback.
                        if (!isLoginCallback.booleanValue()) {
                            ActivityManager.getInstance().clear();
                        }
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                        // Both the dialog and the form close. Only with an empty back model is the
                        // login UI shown; otherwise nothing further opens here.
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Login.RealName");
                        if (TextUtils.isEmpty(backModel)) {
                            LoginManager.getInstance().showLoginUI();
                        }
                        return;
                    }
                    m__m.invocationDispatch(1, this, new Object[]{param, callback});
                }

                @Override
                public void onRightButtonClick(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    // Staying: only the dialog closes, and the form remains open with its listener
                    // still pending.
                    if (m__m == null || !m__m.isRedirect(2)) {
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                        return;
                    }
                    m__m.invocationDispatch(2, this, new Object[]{jsonObject, iNormalCallback});
                }

                @Override
                public void onBackPressed() {
                    // The system back key behaves like the right button and closes just the
                    // dialog.
                    if (m__m == null || !m__m.isRedirect(0)) {
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                    } else {
                        m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    }
                }
            });
            return;
        }
        m__m.invocationDispatch(7, this,
                new Object[]{closeNotice, closeLeftBtn, isLoginCallback, backModel});
    }

    /**
     * Deprecated dialog form of the leave prompt. It is shown directly on the given `SdkActivity`
     * with the caller's `center` and `title` texts and the `realname_continue` string.
     */
    @Deprecated
    public void showTips(final SdkActivity activity, String backModel, final boolean isUiSelect, String center,
                         String title, Intent backIntent) {
        if (m__m == null || !m__m.isRedirect(8)) {
            new TwoBottomBtnDialog(activity, new TwoBottomBtnDialog.OnClick() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(int id) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        // Only the left button is acted on. It reports failure, then routes the same
                        // way as RealNameTipsActivity.onLeftClick.
                        if (id == TwoBottomBtnDialog.LEFT) {
                            RealNameManager.getInstance().callback(false);
                            if (!isUiSelect) {
                                ActivityManager.getInstance().clear();
                            } else if (TextUtils.isEmpty(backModel)) {
                                LoginManager.getInstance().showLoginUI();
                            } else {
                                activity.onCodeBackPressed(true);
                            }
                        }
                    } else {
                        m__m.invocationDispatch(0, this, new Object[]{Integer.valueOf(id)});
                    }
                }
            }, center, title, MDKTools.getString("realname_continue")).show();
        } else {
            m__m.invocationDispatch(8, this,
                    new Object[]{activity, backModel, Boolean.valueOf(isUiSelect), center, title, backIntent});
        }
    }

    /**
     * Delivers the outcome at most once per stored listener: on success `reportSuccess` runs
     * first, then the listener gets `onSuccess` or `onFailed`. With no listener, for example after
     * `open(int)`, only the success reporting runs.
     */
    public void callback(boolean isSuccess) {
        if (m__m == null || !m__m.isRedirect(9)) {
            if (isSuccess) {
                reportSuccess();
            }
            if (this.mCallback != null) {
                if (isSuccess) {
                    this.mCallback.onSuccess();
                } else {
                    this.mCallback.onFailed();
                }
                // Clearing here makes any repeated call, such as a failure after a success, a
                // no-op for the listener.
                this.mCallback = null;
            }
        } else {
            m__m.invocationDispatch(9, this, new Object[]{Boolean.valueOf(isSuccess)});
        }
    }

    /**
     * Called only for successful results, before the listener is notified.
     */
    private void reportSuccess() {
        if (m__m == null || !m__m.isRedirect(10)) {
            return;
        }
        m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
    }
}
