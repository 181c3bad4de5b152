/*
 * Holds what the game reports at init as plain fields with getters and setters, plus the role
 * currently played. Region and role id have no setters and change only together, through
 * updateRoleInfo. The game resource name both drives isBh3 and isNxx and, in
 * MDKConfig.parseGameRes, picks the skin asset sdk/res/<name>.json.
 */
package com.landaRen.sdk.platform.config;

/**
 * What the game tells the platform about itself at init, and the role it is playing.
 */
public class GameConfig {
    private String comboId;
    private String gameKey;
    private String appKey;
    private String deviceId;
    /**
     * Holds the server passed to updateRoleInfo; stays null until that is called.
     */
    private String region;
    private String roleId;
    private String bbsAuthKey;
    private String taptapClientId;
    private String gameResourceName;

    /**
     * The role the player entered the game with, on the given server.
     */
    public void updateRoleInfo(String server, String roleId) {
        this.region = server;
        this.roleId = roleId;
    }

    public boolean isBh3() {
        // Calling equals on the literal makes a null name give false instead of throwing.
        return "bh3".equals(gameResourceName);
    }

    public boolean isNxx() {
        return "nxx".equals(gameResourceName);
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRegion() {
        return region;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getBbsAuthKey() {
        return bbsAuthKey;
    }

    public void setBbsAuthKey(String bbsAuthKey) {
        this.bbsAuthKey = bbsAuthKey;
    }

    public String getTaptapClientId() {
        return taptapClientId;
    }

    public void setTaptapClientId(String taptapClientId) {
        this.taptapClientId = taptapClientId;
    }

    public String getGameResourceName() {
        return gameResourceName;
    }

    /**
     * Changing this takes effect on the skin only when MDKConfig.parseGameRes runs again.
     */
    public void setGameResourceName(String gameResourceName) {
        this.gameResourceName = gameResourceName;
    }
}
