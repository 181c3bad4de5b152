package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a passed device check: the session token of the account on this device.
 */
public class GrantEntity {
    @SerializedName("game_token")
    private String gameToken;

    public String getGameToken() {
        return gameToken;
    }
}
