package com.landaren.combo.interf;

/**
 * The answer to a pressed element of a user interface (see ComboElement's invocation).
 */
public interface INormalCallback {
    void onSuccess(String result);

    void onFailed(int code, Exception e);
}
