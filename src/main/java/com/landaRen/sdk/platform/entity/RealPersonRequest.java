package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Starts a real-person (face) check under a real-person ticket.
 */
public class RealPersonRequest {
    @SerializedName("ticket")
    private final String ticket;

    public RealPersonRequest(String ticket) {
        this.ticket = ticket;
    }
}
