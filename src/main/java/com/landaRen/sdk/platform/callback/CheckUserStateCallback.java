package com.landaRen.sdk.platform.callback;

/**
 * The current account's bound e-mail, phone and identity card, and whether the e-mail is
 * verified.
 */
public interface CheckUserStateCallback {
    void onResult(String email, String mobile, String idcard, String emailVerify);
}
