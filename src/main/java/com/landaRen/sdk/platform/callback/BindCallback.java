package com.landaRen.sdk.platform.callback;

/**
 * The end of binding the guest account: the guest guestId is now account aid (with its token),
 * or the bind failed.
 */
public interface BindCallback {
    void onSuccess(String guestId, String aid, String token);

    void onFailed(String message);
}
