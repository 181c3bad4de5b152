// Stand-in for the TapTap sign-in SDK (com.taptap.sdk): there is no TapTap app here to sign in
// with, so a sign-in answers with the user a test's own call named (signInNextAs), as if the player
// had signed in as that user, and as cancelled when none was named. The answer comes on the main
// thread, as the SDK's does after its sign-in screen; the SDK must have been initialised with a
// client id first.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TapTapSdk {
    public interface LoginCallback {
        void onSuccess(LoginResponse response);

        void onCancel();

        void onError(Throwable error);
    }

    private static volatile String clientId;
    private static volatile AccessToken next;

    public static void sdkInitialize(Context context, String clientId) {
        TapTapSdk.clientId = clientId;
    }

    public static boolean isInitialized() {
        return clientId != null && !clientId.isEmpty();
    }

    /** Test setting: the TapTap user the next sign-in answers with (null: the player cancels). */
    public static void signInNextAs(String kid, String macKey) {
        next = kid == null ? null : new AccessToken(kid, macKey);
    }

    public static void login(Activity activity, LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isInitialized()) {
                callback.onError(new IllegalStateException("TapTap SDK is not initialised"));
                return;
            }
            AccessToken token = next;
            next = null;
            if (token == null) {
                callback.onCancel();
                return;
            }
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResponse(token));
        });
    }

    /** The sign-in screen's result; this stand-in opens no screen, so there is none to take. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
