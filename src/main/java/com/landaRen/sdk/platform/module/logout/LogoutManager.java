package com.landaRen.sdk.platform.module.logout;

import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.support.utils.PreferenceTools;

/**
 * Logout and role switch. A logout ends the platform's session: no current account, the cloud
 * game mode ends, and the next login shows the login screens instead of logging in silently. A
 * role switch keeps the account, so the next login takes it again without asking.
 */
public class LogoutManager {
    private static final LogoutManager INSTANCE = new LogoutManager();

    private LogoutManager() {
    }

    public static LogoutManager getInstance() {
        return INSTANCE;
    }

    public void logout(LogoutCallback callback) {
        if (MDKTools.isActivityEmpty()) {
            callback.onFailed(Integer.MAX_VALUE, "please init first");
            return;
        }
        MDKConfig.getInstance().clearCurrentAccount();
        LoginManager.getInstance().logoutWithCloudGame();
        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
        callback.onSuccess();
    }

    public void switchRole(LogoutCallback callback) {
        if (MDKTools.isActivityEmpty()) {
            callback.onFailed(Integer.MAX_VALUE, "please init first");
            return;
        }
        callback.onSuccess();
    }
}
