// Stand-in for the TapTap sign-in SDK's login answer (com.taptap.sdk.LoginResponse): the token of
// the user who signed in.
package com.taptap.sdk;

public class LoginResponse {
    public final AccessToken token;

    public LoginResponse(AccessToken token) {
        this.token = token;
    }
}
