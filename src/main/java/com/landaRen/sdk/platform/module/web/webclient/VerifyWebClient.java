package com.landaRen.sdk.platform.module.web.webclient;

import android.net.Uri;

/**
 * The other-way verification page: verify_success, or ticket_invalid?reason=.. when the ticket it
 * was opened with no longer holds.
 */
public abstract class VerifyWebClient extends BaseWebClient {
    public abstract void onSuccess();

    public abstract void onTicketInvalid(String reason);

    @Override
    protected void onEvent(String event, Uri uri) {
        if ("verify_success".equals(event)) {
            onSuccess();
        } else if ("ticket_invalid".equals(event)) {
            onTicketInvalid(uri.getQueryParameter("reason"));
        }
    }
}
