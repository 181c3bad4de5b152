package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A guest login answer: the guest id of this device, and whether this login made it.
 */
public class GuestLoginEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("guest_id")
    private String guestId;
    @SerializedName("newly")
    private boolean newly;

    /**
     * The guest as an account to save: its id is the uid, and it has no token.
     */
    public Account obtainGuest() {
        Account account = new Account();
        account.setUid(guestId);
        account.setToken("");
        account.setLoginAccount(guestId);
        account.setType(Account.TYPE_GUEST);
        if (newly) {
            account.setNewAccount();
        }
        return account;
    }

    public String getGuestId() {
        return guestId;
    }
}
