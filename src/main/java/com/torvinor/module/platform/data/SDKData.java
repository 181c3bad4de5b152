package com.torvinor.module.platform.data;

import com.landaren.combo.info.SDKInfo;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The combo session's data: who is logged in (from the combo login), the role the game plays,
 * the switches of the combo init and the parameters the channel is started with.
 */
public class SDKData {
    public static final SDKData instance = new SDKData();

    private UserData userData;
    private final GameData gameData = new GameData();
    private final InitData initData = new InitData();

    public static SDKData getInstance() {
        return instance;
    }

    /**
     * The logged-in user; null while no one is.
     */
    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public GameData getGameData() {
        return gameData;
    }

    public InitData getInitData() {
        return initData;
    }

    /**
     * What the channel is started with: the game's biz and the app key its requests are signed
     * with.
     */
    public ChannelParams getChannelParams() {
        return new ChannelParams(SDKInfo.INSTANCE.getCallerInfo().getGameBiz(), SDKInfo.INSTANCE.getEnvInfo().getAppKey());
    }

    public static class UserData {
        private final String comboId;
        private final String openId;
        private final String token;
        private final Boolean heartBeat;
        private final Boolean guest;
        private final Boolean isNewAccount;
        private final Integer accountType;
        private final String channelToken;
        private final String channelUid;
        private String data;

        public UserData(String comboId, String openId, String token, Boolean heartBeat, Boolean guest,
                        Boolean isNewAccount, Integer accountType, String channelToken, String channelUid,
                        String data) {
            this.comboId = comboId;
            this.openId = openId;
            this.token = token;
            this.heartBeat = heartBeat;
            this.guest = guest;
            this.isNewAccount = isNewAccount;
            this.accountType = accountType;
            this.channelToken = channelToken;
            this.channelUid = channelUid;
            this.data = data;
        }

        public String getComboId() {
            return comboId;
        }

        public String getOpenId() {
            return openId;
        }

        /**
         * The combo token.
         */
        public String getToken() {
            return token;
        }

        public Boolean getHeartBeat() {
            return heartBeat;
        }

        public Boolean getGuest() {
            return guest;
        }

        public Boolean getIsNewAccount() {
            return isNewAccount;
        }

        public Integer getAccountType() {
            return accountType;
        }

        /**
         * The channel's own token of the login.
         */
        public String getChannelToken() {
            return channelToken;
        }

        /**
         * The channel's account the session was made from.
         */
        public String getChannelUid() {
            return channelUid;
        }

        /**
         * The account's data as the combo server gave it (JSON text).
         */
        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * A value of the account's data; null when the data has no such key or is not JSON.
         */
        public Object getDataByKey(String key) {
            try {
                return new JSONObject(data).opt(key);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The session as another screen needs it to log in with it.
         */
        public Map<String, Object> toDataJSON() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("combo_id", comboId);
            map.put("open_id", openId);
            map.put("combo_token", token);
            map.put("heartbeat", heartBeat);
            map.put("guest", guest);
            map.put("account_type", accountType);
            map.put("data", data);
            return map;
        }
    }

    public static class GameData {
        private String roleId = "";
        private String serverId = "";
        private String roleLevel = "";

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }
    }

    /**
     * The combo init's switches for this game (from the remote config).
     */
    public static class InitData {
        private boolean enableUserCenter;
        private boolean qrEnabled;

        public boolean getEnableUserCenter() {
            return enableUserCenter;
        }

        public void setEnableUserCenter(boolean enableUserCenter) {
            this.enableUserCenter = enableUserCenter;
        }

        public boolean getQrEnabled() {
            return qrEnabled;
        }

        public void setQrEnabled(boolean qrEnabled) {
            this.qrEnabled = qrEnabled;
        }
    }

    public static class ChannelParams {
        private final String gameBiz;
        private final String cpAppKey;

        public ChannelParams(String gameBiz, String cpAppKey) {
            this.gameBiz = gameBiz;
            this.cpAppKey = cpAppKey;
        }

        public String getGameBiz() {
            return gameBiz;
        }

        public String getCpAppKey() {
            return cpAppKey;
        }
    }
}
