/*
 * Checks that web logs are not uploaded when the remote config sets enable to 0. One log is queued
 * before start and one after the config has arrived and settled. After a short wait the batch
 * route has received no requests at all.
 */
package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.landaren.example.ExampleHost;
import com.torvinor.framework.module.log.LogModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogModuleDisabledTest {
    @Test
    public void webLogsAreDroppedWhenTheConfigTurnsThemOff() throws Exception {
        ExampleHost host = ExampleHost.prepare();
        host.server.comboConfig.put("h5log_config", "{\"enable\":0,\"level\":\"Debug\"}");
        LogModule.INSTANCE.h5log("{\"log_level\":\"Error\",\"msg\":\"before\"}");
        host.start(1, "game_cn", "zh-cn");
        assertNotNull(host.server.await("/combo/config", 1, 5000));
        ExampleHost.settle();
        LogModule.INSTANCE.h5log("{\"log_level\":\"Error\",\"msg\":\"after\"}");
        // A fixed wait, because there is no request to await when none is expected.
        Thread.sleep(300);
        assertEquals(0, host.server.requests("/common/h5log/log/batch").size());
        host.server.stop();
    }
}
