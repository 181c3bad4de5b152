/*
 * Checks that combo init passes its environment, game business and language on. The start's config
 * request carries env 2 and an empty game_biz, and the global host config and caller language
 * follow. A second init with env 6 and game_cn triggers a second config request with those values,
 * after which the host config reports a dev environment.
 */
package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landaren.combo.info.SDKInfo;
import com.landaren.example.ExampleHost;
import com.landaren.standin.ServerStandIn;
import com.torvinor.support.base.HostConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComboInitTest {
    @Test
    public void initHandsEveryModuleTheEnvironmentAndLanguage() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(2, "", "en");
        ServerStandIn.Request config = host.server.await("/combo/config", 1, 5000);
        assertNotNull(config);
        assertEquals("2", config.query.get("env"));
        assertEquals("", config.query.get("game_biz"));
        assertEquals(2, HostConfig.getEnv());
        assertEquals("en", SDKInfo.INSTANCE.getCallerInfo().getLanguage());

        MHYCombo.INSTANCE.init(6, "game_cn", "zh-cn");
        // The count 2 waits for the fetch caused by the re-init, not the first one.
        config = host.server.await("/combo/config", 2, 5000);
        assertEquals("6", config.query.get("env"));
        assertEquals("game_cn", config.query.get("game_biz"));
        assertTrue(HostConfig.isDev());
        host.server.stop();
    }
}
