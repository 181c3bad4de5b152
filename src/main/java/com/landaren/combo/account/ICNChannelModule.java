package com.landaren.combo.account;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * What a channel of the CN region adds to the account channel: the anti-addiction check and the
 * data a QR-code login hands to the other screen.
 */
public interface ICNChannelModule {
    interface IAntiAddictionCallback {
        void onSuccess(JSONObject result);

        void onFailed(int code, String message);
    }

    void checkAntiAddiction(IAntiAddictionCallback callback);

    /**
     * Entries added to (or replacing) the user data sent when a scanned QR code is confirmed.
     */
    HashMap<String, Object> getQrCodeRawData();

    /**
     * How often, in milliseconds, the anti-addiction check runs while the game is played; 0 or
     * less for never.
     */
    long antiAddictionIntervalTime();
}
