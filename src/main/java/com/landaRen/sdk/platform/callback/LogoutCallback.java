package com.landaRen.sdk.platform.callback;

/**
 * The answer to the game's logout or role switch.
 */
public interface LogoutCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
