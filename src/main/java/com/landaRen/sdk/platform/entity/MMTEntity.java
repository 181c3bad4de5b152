package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a solved human check, sent along with the request it guards: the key of the check
 * and the captcha's challenge, validate and seccode.
 */
public class MMTEntity {
    @SerializedName("mmt_key")
    private String key;
    @SerializedName("geetest_challenge")
    private String geetestChallenge;
    @SerializedName("geetest_validate")
    private String geetestValidate;
    @SerializedName("geetest_seccode")
    private String geetestSeccode;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGeetestChallenge() {
        return geetestChallenge;
    }

    public void setGeetestChallenge(String geetestChallenge) {
        this.geetestChallenge = geetestChallenge;
    }

    public String getGeetestValidate() {
        return geetestValidate;
    }

    public void setGeetestValidate(String geetestValidate) {
        this.geetestValidate = geetestValidate;
    }

    public String getGeetestSeccode() {
        return geetestSeccode;
    }

    public void setGeetestSeccode(String geetestSeccode) {
        this.geetestSeccode = geetestSeccode;
    }
}
