package com.landaRen.sdk.platform.callback;

/**
 * The end of the real-name step: the name was bound, or it was not.
 */
public interface RealNameCallback {
    void onSuccess();

    void onFailed();
}
