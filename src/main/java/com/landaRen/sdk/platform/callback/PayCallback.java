package com.landaRen.sdk.platform.callback;

import java.util.Map;

/**
 * The end of a payment. type is the pay way (1 Alipay, 2 WeChat, 3 Huabei; 0 before one was
 * chosen); onSuccess carries the order number and the user data to update.
 */
public interface PayCallback {
    void onSuccess(int type, String orderId, Map<String, Object> updateUserData);

    void onCancel(int type, String desc);

    void onFailed(int type, String desc);

    void onUnknown(String desc);
}
