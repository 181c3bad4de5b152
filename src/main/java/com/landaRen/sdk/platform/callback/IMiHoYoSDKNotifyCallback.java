package com.landaRen.sdk.platform.callback;

/**
 * What the platform tells the game outside any call of its: the player switched account, or asked
 * to bind one.
 */
public interface IMiHoYoSDKNotifyCallback {
    void onAccountSwitch();

    void onOpenBind();
}
