package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The platform's init config from the server: which login screens and entries to offer. Until
 * the server has answered, phone login is the main screen and nothing else is offered.
 */
public class InitConfig {
    /** Phone login is the main login screen (else account login). */
    @SerializedName("is_normal")
    private boolean normal = true;
    /** Account mode: account login offers the other login entries. */
    @SerializedName("is_account")
    private boolean account;
    /** Temple mode: the login screens offer no other entries. */
    @SerializedName("is_temple")
    private boolean temple;
    /** Registration is closed: account login offers no register entry. */
    @SerializedName("is_user")
    private boolean user;
    @SerializedName("guest")
    private boolean guest;
    @SerializedName("taptap")
    private boolean taptap;
    @SerializedName("auth_login")
    private boolean authLogin;
    @SerializedName("email_captcha")
    private boolean emailCaptcha;

    public boolean isNormal() {
        return normal;
    }

    public boolean isAccount() {
        return account;
    }

    public boolean isTemple() {
        return temple;
    }

    public boolean isUser() {
        return user;
    }

    public boolean hasGuest() {
        return guest;
    }

    public boolean hasTapTap() {
        return taptap;
    }

    public boolean isAuthLoginEnable() {
        return authLogin;
    }

    public boolean getEnableEmailCaptcha() {
        return emailCaptcha;
    }

    @Override
    public String toString() {
        return "InitConfig{normal=" + normal + ", account=" + account + ", temple=" + temple + ", user=" + user
                + ", guest=" + guest + ", taptap=" + taptap + ", authLogin=" + authLogin
                + ", emailCaptcha=" + emailCaptcha + '}';
    }
}
