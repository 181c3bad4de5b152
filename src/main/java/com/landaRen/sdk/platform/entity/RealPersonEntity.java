package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A real-person check the server started: the id the face check's capture is made under.
 */
public class RealPersonEntity {
    @SerializedName("certify_id")
    private String certifyId;

    public String getCertifyId() {
        return certifyId;
    }
}
