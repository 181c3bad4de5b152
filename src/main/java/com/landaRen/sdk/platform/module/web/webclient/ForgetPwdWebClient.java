package com.landaRen.sdk.platform.module.web.webclient;

import android.net.Uri;

/**
 * The forgotten-password and registration pages: "sdk://login?account=..&password=.." says the
 * account can now log in.
 */
public abstract class ForgetPwdWebClient extends BaseWebClient {
    public abstract void onSuccess(String account, String password);

    @Override
    protected void onEvent(String event, Uri uri) {
        if ("login".equals(event)) {
            onSuccess(uri.getQueryParameter("account"), uri.getQueryParameter("password"));
        }
    }
}
