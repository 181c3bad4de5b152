package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The human check the server set up before a code is sent: its kind (1 the Geetest captcha, any
 * other the scene-based one) and the data that starts it, with the key the answer goes back under.
 */
public class CreateMMTEntity {
    public static final int TYPE_GEE = 1;

    @SerializedName("mmt_type")
    private int mmtType;
    @SerializedName("mmt_data")
    private MmtData mmtData;

    public boolean isGee() {
        return mmtType == TYPE_GEE;
    }

    public MmtData getMmtData() {
        return mmtData;
    }

    /**
     * The data that starts the Geetest captcha, as its SDK takes it, with "mmt_key"; null without
     * data.
     */
    public JSONObject toGeeJson() {
        if (mmtData == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("mmt_key", mmtData.mmtKey)
                    .put("gt", mmtData.gt)
                    .put("challenge", mmtData.challenge)
                    .put("success", mmtData.success)
                    .put("new_captcha", mmtData.newCaptcha);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class MmtData {
        @SerializedName("mmt_key")
        private String mmtKey;
        @SerializedName("gt")
        private String gt;
        @SerializedName("challenge")
        private String challenge;
        @SerializedName("success")
        private int success;
        @SerializedName("new_captcha")
        private boolean newCaptcha;
        @SerializedName("scene_id")
        private String aliScene;

        public String getMmtKey() {
            return mmtKey;
        }

        public String getAliScene() {
            return aliScene;
        }
    }
}
