package com.landaRen.sdk.platform.module.web.webclient;

import android.net.Uri;

/**
 * The user centre: its events token_invalid?code=(the server's text), logout, token_error,
 * change_password?token=(the new token), bind and unregister.
 */
public abstract class UserCenterWebClient extends BaseWebClient {
    public abstract void tokenInvalid(String code);

    public abstract void logout();

    public abstract void changePwd(String token);

    public abstract void bind();

    public abstract void tokenError();

    public abstract void unRegister();

    @Override
    protected void onEvent(String event, Uri uri) {
        if ("token_invalid".equals(event)) {
            tokenInvalid(uri.getQueryParameter("code"));
        } else if ("logout".equals(event)) {
            logout();
        } else if ("token_error".equals(event)) {
            tokenError();
        } else if ("change_password".equals(event)) {
            changePwd(uri.getQueryParameter("token"));
        } else if ("bind".equals(event)) {
            bind();
        } else if ("unregister".equals(event)) {
            unRegister();
        }
    }
}
