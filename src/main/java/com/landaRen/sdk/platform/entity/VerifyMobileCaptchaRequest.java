package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Checks the code sent by SMS for an action ticket; a right code makes the ticket verified.
 */
public class VerifyMobileCaptchaRequest {
    @SerializedName("ticket")
    private final String ticket;
    @SerializedName("action_type")
    private final String actionType;
    @SerializedName("captcha")
    private final String captcha;

    public VerifyMobileCaptchaRequest(String ticket, String actionType, String captcha) {
        this.ticket = ticket;
        this.actionType = actionType;
        this.captcha = captcha;
    }
}
