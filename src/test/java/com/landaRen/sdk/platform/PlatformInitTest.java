/*
 * Runs InitManager.init three times against the init-config route and records each callback
 * answer. The first run fetches a config with taptap on and keeps it in MDKConfig and in
 * preferences, and the second gets an answer with no config. The third runs with the server
 * stopped and a blank config set, and must load the saved one back. Every run must answer
 * onSuccess, so answers grows by one success per init.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.example.ExampleHost;
import com.landaren.standin.PlatformRoutes;
import com.landaren.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformInitTest {
    /**
     * Every callback appends here; its toString is compared to check both the order and the count.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void initConfigArrivesIsKeptAndOutlivesAFailedRequest() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig config = MDKConfig.getInstance();
        config.setActivity(host.activity);
        GameConfig game = new GameConfig();
        game.setGameKey("game_cn");
        config.setGameConfig(game);
        config.setEnv();
        // Route data for the init config; this key makes hasTapTap true once the config is
        // fetched.
        PlatformRoutes.of(host.server).initConfig.put("taptap", true);

        InitManager.INSTANCE.init(callback());
        // Waits up to 5000 ms for the first request; its game_key shows the game config reached
        // the query.
        ServerStandIn.Request request = host.server.await(PlatformRoutes.INIT_CONFIG, 1, 5000);
        assertNotNull(request);
        assertEquals("game_cn", request.query.get("game_key"));
        // The callback comes after the request, so the host is settled before answers is checked.
        ExampleHost.settle();
        assertEquals("[success]", answers.toString());
        assertTrue(InitManager.INSTANCE.isInit());
        assertTrue(config.getInitConfig().hasTapTap() && config.getInitConfig().hasGuest());
        // The fetched config is saved under mdk_init_config, which the third run reads back.
        assertTrue(new JSONObject(PreferenceTools.getString(host.activity, "mdk_init_config")).getBoolean("taptap"));

        // An answer with no config: the game is still answered.
        host.server.route(PlatformRoutes.INIT_CONFIG, empty -> ServerStandIn.ok(null));
        InitManager.INSTANCE.init(callback());
        // Waits for the request count to reach two, that is, this second init's request.
        host.server.await(PlatformRoutes.INIT_CONFIG, 2, 5000);
        ExampleHost.settle();
        assertEquals("[success, success]", answers.toString());

        // The server fails: the game is still answered, with the config saved by the last run.
        host.server.stop();
        // Blanking the config means the later hasTapTap can only come from the saved preference.
        config.setInitConfig(new InitConfig());
        assertFalse(config.getInitConfig().hasTapTap());
        InitManager.INSTANCE.init(callback());
        // Up to five settle rounds, since the failed request may take several rounds before the
        // callback runs.
        for (int i = 0; i < 5 && answers.size() < 3; i++) {
            ExampleHost.settle();
        }
        assertEquals("[success, success, success]", answers.toString());
        assertTrue(config.getInitConfig().hasTapTap());
    }

    private InitCallback callback() {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailed(String msg) {
                answers.add("failed " + msg);
            }
        };
    }
}
