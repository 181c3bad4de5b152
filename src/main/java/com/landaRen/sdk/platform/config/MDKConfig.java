package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.text.TextUtils;

import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.support.utils.LogUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The platform's state: the game's activity and config, the server's init config, the accounts
 * (current, the one being logged in and the one being bound) and the game's skin.
 */
public class MDKConfig {
    private static final String VERSION = "1.0.0";
    private static final MDKConfig instance = new MDKConfig();

    private Activity activity;
    private GameConfig gameConfig;
    private InitConfig initConfig = new InitConfig();
    private String fontsPath;
    private Account currentAccount;
    private Account tempAccount;
    private Account loggingAccount;
    private String accountId;
    private String accountType;
    private Map<String, Map<String, String>> gameResource = new HashMap<>();

    public static MDKConfig getInstance() {
        return instance;
    }

    /**
     * Builds the platform's addresses from the server setting.
     */
    public void setEnv() {
        MdkDomain.refresh();
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Loads the game's skin: the asset sdk/res/<game resource name>.json, a JSON object that maps
     * "all", or a view's class name, to that view's colours and sizes. A game without one keeps
     * the default look.
     */
    public void parseGameRes() {
        Map<String, Map<String, String>> resource = new HashMap<>();
        String name = gameConfig == null ? null : gameConfig.getGameResourceName();
        if (activity != null && !TextUtils.isEmpty(name)) {
            try (InputStream in = activity.getAssets().open("sdk/res/" + name + ".json")) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject values = json.optJSONObject(key);
                    Map<String, String> map = new HashMap<>();
                    if (values != null) {
                        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                            String value = it.next();
                            map.put(value, values.optString(value));
                        }
                    }
                    resource.put(key, map);
                }
            } catch (Exception e) {
                LogUtils.d("no game resource for " + name);
            }
        }
        gameResource = resource;
    }

    /**
     * The skin values for "all" or for a view's class name; empty when the skin has none.
     */
    public Map<String, String> getCurrentGameResource(String key) {
        Map<String, String> map = gameResource.get(key);
        return map != null ? map : Collections.<String, String>emptyMap();
    }

    public Map<String, Map<String, String>> getGameResource() {
        return gameResource;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public void setGameConfig(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public String getFontsPath() {
        return fontsPath;
    }

    public void setFontsPath(String fontsPath) {
        this.fontsPath = fontsPath;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Account currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void clearCurrentAccount() {
        currentAccount = null;
    }

    /**
     * The account a guest is being bound to.
     */
    public Account getTempAccount() {
        return tempAccount;
    }

    public void setTempAccount(Account tempAccount) {
        this.tempAccount = tempAccount;
    }

    /**
     * After a bind, the account bound to becomes the current one.
     */
    public void temp2Current() {
        currentAccount = tempAccount;
        tempAccount = null;
    }

    /**
     * The account of a login that waits for a further step (such as reactivation).
     */
    public Account getLoggingAccount() {
        return loggingAccount;
    }

    public void setLoggingAccount(Account loggingAccount) {
        this.loggingAccount = loggingAccount;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountType() {
        return accountType;
    }
}
