package com.landaRen.sdk.platform.callback;

/**
 * The end of a cloud payment (an order made outside the pay screen).
 */
public interface CloudPayCallback extends PayCallback {
}
