package com.landaRen.sdk.platform.callback;

/**
 * The answer to the platform's init.
 */
public interface InitCallback {
    void onSuccess();

    void onFailed(String msg);
}
