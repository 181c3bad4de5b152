package com.landaRen.sdk.platform.callback;

/**
 * The end of proving the account's e-mail with a code: proved, failed, or closed by the player.
 */
public interface VerifyEmailCallback {
    void onSuccess();

    void onFailed();

    void verifyEmailClose();
}
