package com.landaRen.sdk.platform.callback;

/**
 * The end of binding a safe phone to an account that must have one: bound, not bound, or the
 * e-mail check before it closed.
 */
public interface BindSafePhoneCallback {
    void onSuccess();

    void onFailed();

    void verifyEmailClose();
}
