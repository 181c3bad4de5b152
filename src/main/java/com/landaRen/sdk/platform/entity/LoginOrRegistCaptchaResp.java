package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a phone login code: the login that code is for, "Login" for a known number or
 * "Regist" for a number that has no account yet.
 */
public class LoginOrRegistCaptchaResp {
    @SerializedName("action")
    private String action;

    public String getAction() {
        return action;
    }
}
