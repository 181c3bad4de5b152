package com.landaRen.sdk.platform.module.web.webclient;

import android.net.Uri;

/**
 * The bind pages: bind_realname?is_child=true|false, bind_mobile?mobile=.. and bind_email?email=..
 * say what was bound.
 */
public abstract class BindWebClient extends BaseWebClient {
    public abstract void bindRealName(boolean isChild);

    public abstract void bindMobile(String phone);

    public abstract void bindEmail(String email);

    @Override
    protected void onEvent(String event, Uri uri) {
        if ("bind_realname".equals(event)) {
            bindRealName(Boolean.parseBoolean(uri.getQueryParameter("is_child")));
        } else if ("bind_mobile".equals(event)) {
            bindMobile(uri.getQueryParameter("mobile"));
        } else if ("bind_email".equals(event)) {
            bindEmail(uri.getQueryParameter("email"));
        }
    }
}
