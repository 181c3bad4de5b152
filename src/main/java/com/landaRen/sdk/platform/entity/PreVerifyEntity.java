package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to the human check asked before a protected request: its id, and the action
 * it asks for ("ACTION_GEETEST" when a captcha must be solved first, with the data that starts it).
 */
public class PreVerifyEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("action")
    private String action;
    @SerializedName("gt")
    private String gt;
    @SerializedName("challenge")
    private String challenge;
    @SerializedName("success")
    private int success;
    @SerializedName("new_captcha")
    private boolean newCaptcha;

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    /**
     * The data that starts the captcha, as the captcha SDK takes it.
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject()
                    .put("gt", gt)
                    .put("challenge", challenge)
                    .put("success", success)
                    .put("new_captcha", newCaptcha);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
