/*
 * Single entry point a game calls to drive an account and payment SDK. init stores the activity
 * and GameConfig in the shared MDKConfig singleton, applies a default font, and starts the init,
 * web-view cache, third-party and database managers; login, binding, payment and logout calls are
 * then forwarded to their manager singletons. Account queries read the current account from
 * MDKConfig and return empty defaults when none is set. init must run before calls that read the
 * stored GameConfig or activity, and initFinish afterwards parses the game resources.
 */
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.landaRen.sdk.platform.callback.BindCallback;
import com.landaRen.sdk.platform.callback.CloudPayCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.callback.WebBindCallback;
import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.UiManager;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.logout.LogoutManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.pay.PayManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.view.WebViewManager;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.plugin.ui.UIStack;
import com.landaren.combo.support.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class MiHoYoSDKProxy {
    /**
     * Public, so extra instances can be created besides the shared one, but the class has no
     * fields and every method goes through other singletons, so all instances act the same.
     */
    public MiHoYoSDKProxy(){

    }
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * guarantees that happens once even with concurrent callers.
     */
    private static class Inner{
        public static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
    }

    public static MiHoYoSDKProxy getInstance(){
        return Inner.INSTANCE;
    }

    /**
     * 设置sdk环境
     */
    public void setEnv(){
        MDKConfig.getInstance().setEnv();
    }
        /**
         * 设置字体
         * @param path 字体路径
         */
    public void setFontsPath(final String path) {
        // The path is stored first, then the toast font is refreshed with whatever activity
        // MDKConfig holds at that moment.
        MDKConfig.getInstance().setFontsPath(path);
        ToastUtils.updateFont(MDKConfig.getInstance().getActivity());
    }

    /**
     * 初始化sdk
     */
    public void init(final Activity activity, GameConfig config, final InitCallback initCallback) {
        // The activity and config are stored before anything else because setFontsPath below and
        // the managers started after it read them back from MDKConfig.
        LogUtils.init("mdk");
        MDKConfig.getInstance().setActivity(activity);
        MDKConfig.getInstance().setGameConfig(config);

        // The file name is appended with no separator, so the parent path from ComboFontManager
        // must end with one; a parent of "/fonts/" gives "/fonts/zh-cn.ttf".
        setFontsPath(ComboFontManager.getFontParentPath(activity) + "zh-cn.ttf");

        //初始化
        InitManager.INSTANCE.init(initCallback);

        // Precaches the forget-password page using the application context rather than the
        // activity.
        WebViewManager.getInstance().cacheUrl(activity.getApplicationContext(), MdkDomain.webForgetPwd, true);

        TapTapManager.Companion.getInstance().init();

        DBManager.getInstance().init();

        // When the UI stack closes while a login is in flight, the login is cancelled and the flag
        // cleared, so the next login call does not see a stale in-progress state.
        UIStack.INSTANCE.registerCloseListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (LoginManager.getInstance().logining) {
                    LoginManager.getInstance().loginCancel();
                    LoginManager.getInstance().logining = false;
                }
                return null;
            }
        });
    }

    /**
     * 初始化完善相关sdk的资源配置
     */
    public void initFinish() {

        // Parses the game resources; meant to run after init has stored the GameConfig.
        MDKConfig.getInstance().parseGameRes();
    }

    public void setActivity(Activity activity){
        MDKConfig.getInstance().setActivity(activity);
    }

    /**
     * 设置区服与角色id
     * @param server  区服
     * @param roleId 角色id
     */
    public void onEnterGame(String server, String roleId){
        // Both values are checked before updateRoleInfo, so an empty or null server or roleId logs
        // an error and leaves the stored role info untouched rather than half-updated.
        if (TextUtils.isEmpty(server)){
            LogUtils.e("区服为空，请检查！！！");
            return;
        }
        if (TextUtils.isEmpty(roleId)){
            LogUtils.e("角色id为空，请检查");
            return;
        }
        MDKConfig.getInstance().getGameConfig().updateRoleInfo(server, roleId);
    }

    /**
     * 显示登录成功提示
     */
    public void showLoginSuccessTips() {
        try {
            // With both auto-login username and password present, no tip is shown at all.
            if (!TextUtils.isEmpty(LoginManager.getInstance().autoUsername)
                    && !TextUtils.isEmpty(LoginManager.getInstance().autoPassword)) {
                //不做处理
                return;
            }
            // Registers a default UI under "Login.SuccessTip" whose show delegates to
            // LoginSuccessTipsManager and whose close does nothing; it must be registered before
            // getInterfaceEvent fetches it below.
            ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>("Login.SuccessTip", new DefaultElementsManager("Login.SuccessTip")) {
                @Override
                public IUILifecycle getLifecyclePresenter() {
                    return IUILifecycle.NONE.INSTANCE;
                }

                @Override
                public void show() {
                    LoginSuccessTipsManager.getInstance().show();
                }

                @Override
                public void close() {
                }

            });

            AbstractComboUIEvent<? extends IUILifecycle> interfaceEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip");
            // Account icon element with an empty content string and a handler that does nothing.
            ComboElement accountIconElement = ComboElementFactory.INSTANCE.baseElement("Login.SuccessTip.AccountIcon", (params, callback) -> {

                return null;
            }, "", true, null);
            interfaceEvent.elementsManager().registerElement(accountIconElement);

            // Fills the "tips_enter_game" template with the account's show name; a template
            // "Welcome %s" and name "abc" give "Welcome abc". With no current account this throws
            // and the catch below suppresses the tip.
            final String enterGameTips = String.format(MDKTools.getString("tips_enter_game"), MDKConfig.getInstance().getCurrentAccount().getShowName());

            // Guest accounts get the "guest_login_tips" text instead of the personalised greeting.
            final String tipContent = MDKConfig.getInstance().getCurrentAccount().getType() == Account.TYPE_GUEST ? MDKTools.getString("guest_login_tips") : enterGameTips;
            ComboElement tipElement = ComboElementFactory.INSTANCE.baseElement("Login.SuccessTip.Tip", new Function2<JSONObject, INormalCallback, Unit>() {
                @Override
                public Unit invoke(JSONObject jsonObject, INormalCallback iNormalCallback) {
                    return null;
                }
            }, tipContent, true, null);
            interfaceEvent.elementsManager().registerElement(tipElement);
            // Shown only after both elements are registered, so the tip renders with its icon and
            // text.
            ReplaceableUIManager.INSTANCE.showUserInterface("Login.SuccessTip");
        } catch (Exception e) {
            // Any failure, including a missing current account, is printed and swallowed; the
            // caller gets no signal.
            e.printStackTrace();
        }
    }
    /**
     * 获取设备id
     * @return  设备id
     */
    public String getDeviceID(){
        // Returns null instead of throwing when no activity has been stored yet.
        if (MDKTools.isActivityEmpty()){
            LogUtils.e("get activity is null,maybe it is early invoking getDeviceID");
            return null;
        }
        return MDKConfig.getInstance().getGameConfig().getDeviceId();
    }
    /**
     * 获取当前账号
     */
    public String getAccount() {
        // Without an account the result is still a JSON object, with empty uid and token values,
        // e.g. {"uid":"","token":""} (key order follows the HashMap).
        Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account == null) {
            Map<String, Object> uidMap = new HashMap<>();
            uidMap.put("uid", "");
            uidMap.put("token", "");
            return GsonUtils.toString(uidMap);
        }
        return account.getJsonUid();
    }

    /**
     * 获取当前账号名称
     */
    public String getAccountName() {
        Account account = MDKConfig.getInstance().getCurrentAccount();
        // Empty string, never null, when nobody is logged in.
        if (account == null) {
            return "";
        }
        return account.getAccountNameNew();
    }

    /**
     * 登陆
     */
    public void login(LoginCallback callback) {
        // Starts the login flow; the UI-stack close listener registered in init cancels it if the
        // UI is closed mid-login.
        LoginManager.getInstance().login(callback);
    }
    /**
     * 打开游客绑定界面
     */
    public void bind(BindCallback callback) {
        BindManager.Companion.getInstance().guestBindPhone(callback);
    }
    /**
     * 检查当前用户的状态
     */
    public String getUserState() {
        // Returns the state string produced by LoginManager.checkUserState.
        return LoginManager.getInstance().checkUserState();
    }

    /**
     * openBindEmailWeb
     *
     */
    public void openBindEmailWeb(WebBindCallback webBindCallback) {
        BindManager.Companion.getInstance().openBindEmailWeb(webBindCallback);
    }

    /**
     * openBindMobileWeb
     */
    public void openBindMobileWeb(WebBindCallback webBindCallback) {
        BindManager.Companion.getInstance().openBindMobileWeb(webBindCallback);
    }

    /**
     * openRealNameWeb
     *
     */
    public void openRealNameWeb(WebBindCallback webBindCallback) {
        BindManager.Companion.getInstance().openRealNameWeb(webBindCallback);
    }
    /**
     * openVerifyEmailWeb
     */
    public void openVerifyEmailWeb(WebBindCallback webBindCallback) {
        BindManager.Companion.getInstance().openVerifyEmailWeb(webBindCallback);
    }

    public void openUserCenter() {
        UiManager.getInstance().openUserCenter();
    }
    /**
     * 空实现，不做任何处理
     */
    public void updateS(Map<String, String> s) {
    }

    /**
     * 是否绑定手机号
     */
    public boolean isCurrentAccountBindMobile() {
        // A mobile counts as bound only when the stored number is non-empty; no account means
        // false.
        if (MDKConfig.getInstance().getCurrentAccount() != null) {
            return !TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getMobile());
        }
        return false;
    }

    /**
     * 是否实名
     */
    public boolean isCurrentAccountRealName() {
        // Real-name status is inferred from a non-empty identity card field, not from the real
        // name.
        if (MDKConfig.getInstance().getCurrentAccount() != null) {
            return !TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getIdentityCard());
        }
        return false;
    }
    /**
     * 设置设备 id
     * @param deviceId 设备id
     */
    public void setDeviceId(String deviceId){
        // Overrides the device id held in GameConfig; getDeviceID reads it back only once an
        // activity is set.
        MDKConfig.getInstance().getGameConfig().setDeviceId(deviceId);
    }

    /**
     * 根据用户名和密码登陆
     */
    @Deprecated
    public void loginByPassword(String userName, String pwd, LoginCallback loginCallback) {
        // The callback is installed first so the result of loginByAccount reaches it.
        LoginManager.getInstance().setCallback(loginCallback);
        LoginManager.getInstance().loginByAccount(userName, pwd);
    }
    /**
     * 支付
     * @param payType        支付平台类型
     * @param price          订单金额
     * @param productId      商品Id
     * @param productName   商品名称
     * @param productDesc    商品描述
     * @param callbackUrl     回调地址
     * @param orderId         订单号
     * @param gameDataExtend  回调数据扩展字段
     * @param payCallback    支付结果回调接口
     */
    public void pay(int payType, String price, String productId, String productName, String productDesc, String callbackUrl, String orderId, String gameDataExtend, PayCallback payCallback) {
        PayManager.Companion.getInstance().pay(payType, price, productId, productName, productDesc, callbackUrl, orderId, gameDataExtend, payCallback);
    }
    /**
     * 带账号信息的支付
     */
    public void payWithAccount(String uid, Activity activity, String cpOrderNo, String productId, String token, String productName, String productDesc,
                               final int quantity, String roleId, final int payPlatform, final boolean showLoading, final int serverType, String serverId,
                               String price, String extra, String notify, String sign, String signType, String region, CloudPayCallback cloudPayCallback) {
        GameConfig gameConfig = MDKConfig.getInstance().getGameConfig();
        // The order URL is the api domain joined with the CREATE_ORDER path; payPlatform 3 turns
        // on the boolean flag, and the price string is converted to an int with 0 as the fallback
        // value.
        PayManager.Companion.getInstance().payWithAccount(MdkDomain.api + AccountService.CREATE_ORDER, activity, gameConfig.getAppKey(), token, uid,
                gameConfig.getGameKey(), region, SDKInfo.INSTANCE.getClientType(), gameConfig.getDeviceId(), payPlatform, payPlatform == 3,
                MDKTools.string2IntSafely(price, 0), productName, productId, productDesc, cpOrderNo, notify, null, extra, cloudPayCallback);
    }
    /**
     * 调起带单号的支付
     */
    public void payWithPlat(final Activity activity, final int payPlatform, String orderInfo, boolean showLoading, final CloudPayCallback cloudPayCallback){
        // The same rule applies: payPlatform 3 alone sets the boolean flag passed to PayManager.
        PayManager.Companion.getInstance().payWithPlat(activity, payPlatform, orderInfo, payPlatform == 3, cloudPayCallback);
    }



    /**
     * 获取最近一次所发起的订单号
     * @return 最近一次订单号
     */
    public String getLastOrderId() {
        // Returns the order id PayManager recorded for its most recent payment.
        return PayManager.Companion.getInstance().getLastOrderId();
    }


    /**
     * 登出
     */
    public void logout(LogoutCallback logoutCallback) {

        // LogoutManager handles the logout and reports through the callback.
        LogoutManager.getInstance().logout(logoutCallback);
    }
    /**
     * 切换角色
     */
    public void switchRole(LogoutCallback logoutCallback) {

        // Role switching is also routed through LogoutManager, sharing its callback type.
        LogoutManager.getInstance().switchRole(logoutCallback);
    }
    /**
     * 获取当前sdk版本号
     * @return sdk版本号
     */
    public String getVersion(){
        // The version string comes from MDKConfig, not from GameConfig.
        return MDKConfig.getInstance().getVersion();
    }

    /**
     * 获取用户数据
     */
    public Map<String, Object> getUserData() {
        // Always returns a map, never null: empty when nobody is logged in, otherwise seven keys,
        // most filled through not-null getters.
        Map<String, Object> map = new HashMap<>();
        Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account == null) {
            return map;
        }
        map.put("mobile", account.getNotNullMobile());
        map.put("realname", account.getNotNullRealName());
        map.put("open_token", account.getToken());
        map.put("is_email_verify", account.getEmailVerify());
        map.put("email", account.getNotNullEmail());
        map.put("name", account.getNotNullName());
        map.put("identity_card", account.getNotNullIdentityCard());
        return map;
    }

    /**
     * 设置旧版自动登录信息
     */
    public void setAutoLoginTokenAndUid(String token, String uid, String accountName) {
        // Arguments are passed on in a different order: account name, uid, then token.
        LoginManager.getInstance().setOldAutoLogin(accountName, uid, token);
    }

    /**
     * 获取脱敏的账号名
     */
    public String getDesenAccountName() {
        Account currentAccount = MDKConfig.getInstance().getCurrentAccount();
        if (currentAccount != null) {
            // Guests are identified by uid, other accounts by show name; without an account the
            // result is an empty string.
            return currentAccount.getType() == Account.TYPE_GUEST ? currentAccount.getUid() : currentAccount.getShowName();
        }
        return "";
    }
}
