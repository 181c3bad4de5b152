package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to asking for this device's check code: the ticket the code is then sent back with.
 */
public class PreGrantEntity {
    @SerializedName("ticket")
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
