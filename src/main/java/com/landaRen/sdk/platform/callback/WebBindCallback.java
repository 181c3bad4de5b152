package com.landaRen.sdk.platform.callback;

/**
 * The end of a bind web page: the account's value that page binds (e-mail, phone, identity card,
 * or the e-mail verified flag), as it is now.
 */
public interface WebBindCallback {
    void onResult(String result);
}
