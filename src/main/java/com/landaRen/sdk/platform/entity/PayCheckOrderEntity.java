package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The state of an order: paid, cancelled, failed, timed out, or still waiting for its payment
 * (any other status).
 */
public class PayCheckOrderEntity {
    public static final String SUCCESSFUL = "SUCCESSFUL";
    public static final String CANCEL = "CANCEL";
    public static final String FAILED = "FAILED";
    public static final String TIMEOUT = "TIMEOUT";

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public boolean isSuccessful() {
        return SUCCESSFUL.equals(status);
    }

    public boolean isCancel() {
        return CANCEL.equals(status);
    }

    public boolean isFailed() {
        return FAILED.equals(status);
    }

    public boolean isTimeOut() {
        return TIMEOUT.equals(status);
    }
}
