package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Checks the code sent by e-mail for an action ticket; a right code makes the ticket verified.
 */
public class VerifyEmailCaptchaRequest {
    @SerializedName("ticket")
    private final String ticket;
    @SerializedName("action_type")
    private final String actionType;
    @SerializedName("captcha")
    private final String captcha;

    public VerifyEmailCaptchaRequest(String ticket, String actionType, String captcha) {
        this.ticket = ticket;
        this.actionType = actionType;
        this.captcha = captcha;
    }
}
