package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to correcting a real name: the name and identity number as the account now carries
 * them (masked), and the real-person check that follows, if any.
 */
public class ModifyRealNameEntity {
    @SerializedName("realperson_operation")
    private String operation;
    @SerializedName("realname")
    private String realName;
    @SerializedName("identity_card")
    private String identityCode;

    public String getOperation() {
        return operation;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
