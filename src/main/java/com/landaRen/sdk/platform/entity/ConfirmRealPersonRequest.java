package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the verdict of the real-person check made under a ticket.
 */
public class ConfirmRealPersonRequest {
    @SerializedName("ticket")
    private final String ticket;
    @SerializedName("action_type")
    private final String actionType;

    public ConfirmRealPersonRequest(String ticket, String actionType) {
        this.ticket = ticket;
        this.actionType = actionType;
    }
}
