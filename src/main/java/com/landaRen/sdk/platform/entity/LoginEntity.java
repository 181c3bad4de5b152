package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account part of a login answer: who logged in, their session token and what is bound to the
 * account (phone and e-mail masked), with the tickets and the phone a further step needs.
 */
public class LoginEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("uid")
    private String uid;
    @SerializedName("token")
    private String token;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("safe_mobile")
    private String safeMobile;
    @SerializedName("is_email_verify")
    private String emailVerify;
    @SerializedName("realname")
    private String realName;
    @SerializedName("identity_card")
    private String identityCard;
    /** The TapTap profile name, on TapTap answers. */
    @SerializedName("nick_name")
    private String nickName;
    /** The phone the device check's code goes to, and whether it is the bound (1) or safe (2) one. */
    @SerializedName("verify_mobile")
    private String verifyMobile;
    @SerializedName("verify_type")
    private int verifyType;
    @SerializedName("reactivate_ticket")
    private String reactivateTicket;
    @SerializedName("device_grant_ticket")
    private String deviceGrantTicket;

    public LoginEntity() {
    }

    /**
     * The account to save: the answer's fields, with the tickets of a further step.
     */
    public Account toAccount() {
        Account account = new Account();
        account.setUid(uid);
        account.setToken(token);
        account.setName(name);
        account.setEmail(email);
        account.setMobile(mobile);
        account.setEmailVerify(emailVerify);
        account.setRealName(realName);
        account.setIdentityCard(identityCard);
        account.reactivateTicket = reactivateTicket;
        account.deviceGrantTicket = deviceGrantTicket;
        return account;
    }

    /**
     * The account of a TapTap login: also its TapTap profile name, typed TapTap.
     */
    public Account toTapTapAccount() {
        Account account = toAccount();
        account.setNickName(nickName);
        account.setType(Account.TYPE_TAPTAP);
        return account;
    }

    public boolean isRealName() {
        return !TextUtils.isEmpty(identityCard);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSafeMobile() {
        return safeMobile;
    }

    public String getEmailVerify() {
        return emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getNickName() {
        return nickName;
    }

    public String getVerifyMobile() {
        return verifyMobile;
    }

    public int getVerifyType() {
        return verifyType;
    }
}
