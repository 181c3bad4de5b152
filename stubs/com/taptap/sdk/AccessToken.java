// Stand-in for the TapTap sign-in SDK's access token (com.taptap.sdk.AccessToken): the session of
// the TapTap user signed in on this device, which the account server checks by its kid and
// mac_key. Kept in memory while the process lives.
package com.taptap.sdk;

import java.io.Serializable;

public class AccessToken implements Serializable {
    private static final long serialVersionUID = 1L;
    private static volatile AccessToken current;

    public String kid;
    public String mac_key;
    public String token_type = "mac";

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.mac_key = macKey;
    }

    /** The signed-in user's token, or null when no one is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
