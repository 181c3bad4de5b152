package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * An action ticket: the server's one-use leave for one action (bind, real name...) of a logged-in
 * account, which the requests of that action then carry instead of the session.
 */
public class TicketEntity {
    @SerializedName("ticket")
    private String ticket;

    public boolean isSuccess() {
        return !TextUtils.isEmpty(ticket);
    }

    public String getTicket() {
        return ticket;
    }
}
