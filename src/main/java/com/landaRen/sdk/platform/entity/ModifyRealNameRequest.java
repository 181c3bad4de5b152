package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Corrects the real name of the account a verified "modify_realname" ticket is for; name and
 * identity number go RSA-encrypted when isCrypto is set.
 */
public class ModifyRealNameRequest {
    @SerializedName("ticket")
    private final String ticket;
    @SerializedName("realname")
    private final String realName;
    @SerializedName("identity")
    private final String identity;
    @SerializedName("is_crypto")
    private final boolean isCrypto;

    public ModifyRealNameRequest(String ticket, String realName, String identity, boolean isCrypto) {
        this.ticket = ticket;
        this.realName = realName;
        this.identity = identity;
        this.isCrypto = isCrypto;
    }
}
