package com.landaRen.sdk.platform.callback;

/**
 * The answer to the game's login.
 */
public interface LoginCallback {
    /**
     * @param isGuest      the account is a guest of this device
     * @param isNew        the account was made by this login
     * @param isCloudLogin the login was answered in cloud game mode
     */
    void onSuccess(String uid, String token, boolean isGuest, boolean isNew, boolean isCloudLogin);

    void onFailed(int code, String msg);

    void onCancel();
}
