package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A login answer: the account, and the step the server asks for before the login counts
 * (reactivate the account, check this device, bind a safe phone, bind or correct the real name,
 * check the real person). A step's flag is set only when the account calls for it.
 */
public class PhoneLoginEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /** No real-name or real-person step. */
    public static final String OPERATION_NONE = "NONE";
    public static final String REALNAME_BIND = "BIND_NAME";
    public static final String REALNAME_MODIFY = "MODIFY_NAME";

    @SerializedName("account")
    private LoginEntity account;
    @SerializedName("reactivate_required")
    private boolean reactiveRequired;
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;
    @SerializedName("safe_mobile_required")
    private boolean safeMobileRequired;
    /** OPERATION_NONE, REALNAME_BIND or REALNAME_MODIFY. */
    @SerializedName("realname_operation")
    private String realNameOperation;
    /** OPERATION_NONE, or the real-person check the server asks for. */
    @SerializedName("realperson_operation")
    private String realPersonOperation;

    public PhoneLoginEntity() {
    }

    public PhoneLoginEntity(LoginEntity account) {
        this.account = account;
    }

    public LoginEntity getAccount() {
        return account;
    }

    public boolean isReactiveRequired() {
        return reactiveRequired;
    }

    public boolean isDeviceGrantRequired() {
        return deviceGrantRequired;
    }

    public boolean isSafeMobileRequired() {
        return safeMobileRequired;
    }

    public boolean needBindRealName() {
        return REALNAME_BIND.equals(realNameOperation);
    }

    public boolean needModifyRealName() {
        return REALNAME_MODIFY.equals(realNameOperation);
    }

    public boolean needRealPerson() {
        return realPersonOperation != null && !realPersonOperation.isEmpty()
                && !OPERATION_NONE.equals(realPersonOperation);
    }

    public String getRealPersonOperation() {
        return realPersonOperation;
    }

    /**
     * After the real name was bound or corrected: the name is the account's now, and the server's
     * answer says which real-person check, if any, follows.
     */
    public void updateRealPeopleInfo(String operation, String realName, String idCard) {
        realNameOperation = OPERATION_NONE;
        realPersonOperation = operation;
        if (account != null) {
            account.setRealName(realName);
            account.setIdentityCard(idCard);
        }
    }
}
