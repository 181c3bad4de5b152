package com.landaren.combo.interf;

import java.util.Map;

/**
 * The account channel the game signs in through.
 */
public interface IChannelModule extends IComboModuleInterfaceRoot {
    /**
     * Whether the account module shows its own confirm dialog before exit.
     */
    enum ExitType {
        EXIT_TYPE_NO_IMPLEMENT,
        EXIT_TYPE_NOT_DIALOG
    }

    /**
     * Whether the account module shows its own confirm dialog before logout.
     */
    enum LogoutType {
        LOGOUT_TYPE_NOT_DIALOG,
        LOGOUT_TYPE_NO_IMPLEMENT
    }

    /**
     * Who is logged in, null while no one is.
     */
    IAccountModule.LoginData getLoginData();

    void realInit(IAccountModule.IAccountModuleInitCallback callback);

    void login(IAccountModule.ILoginCallback callback);

    void cloudGameLogin(IAccountModule.ILoginCallback callback);

    void logout(IAccountModule.ILogoutCallback callback);

    void logoutWithoutConfirm(IAccountModule.ILogoutCallback callback);

    void switchRole(IAccountModule.ISwitchRoleCallback callback);

    void setAccount(String uid, String token, String account);

    String getRoleId();

    String getServerId();

    String getRoleLevel();

    String getAccountId();

    String getAccountType();

    String getAccountName();

    String getAsteriskAccountName();

    boolean hasForum();

    void openForum();

    boolean hasUserCenter();

    void openUserCenter();

    void closeUserCenter();

    boolean hasCustomerService();

    void openCustomerService();

    boolean hasScanLogin();

    void openScanCode(String params);

    boolean isAccountBindMobile();

    boolean isAccountRealName();

    String getBindState();

    void bindMobile(IAccountModule.IResultCallback callback);

    void bindEmail(IAccountModule.IResultCallback callback);

    void bindRealName(IAccountModule.IResultCallback callback);

    void verifyEmail(IAccountModule.IResultCallback callback);

    void guestBindPhone(IAccountModule.IGuestBindCallback callback);

    void pay(Integer amount, String gameProductId, String productName, String productDesc, String expend,
             String orderId, String currency, String foreignSerial, String encodeOrder,
             IAccountModule.IPayCallback callback);

    void exitGame(IAccountModule.IExitCallback callback);

    ExitType exitType();

    LogoutType logoutType();

    void createRole();

    void levelUp();

    /**
     * Extra parameters the channel adds to the combo order; null for none.
     */
    Map<String, Object> extensionCreateOrderParams();

    void registerNotifyCallback(IAccountModule.IMiHoYoSDKNotifyCallback callback);

    /**
     * Ends the platform's login state and tells every notify callback of the switch.
     */
    void invalidLoginState();
}
