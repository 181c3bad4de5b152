/*
 * Shows that a web log written before start is held until the remote config arrives, then uploaded
 * in a batch carrying device, bundle, device name and SDK environment fields. With the level set
 * to Warn, a later Info log is dropped and a Warn log is sent. Exactly two batch requests
 * therefore reach the server.
 */
package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landaren.combo.info.SDKInfo;
import com.landaren.example.ExampleHost;
import com.landaren.standin.ServerStandIn;
import com.torvinor.framework.module.log.LogModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogModuleTest {
    private static final String BATCH = "/common/h5log/log/batch";

    @Test
    public void webLogsAtOrAboveTheLevelAreSentOnceConfigArrives() throws Exception {
        ExampleHost host = ExampleHost.prepare();
        host.server.comboConfig.put("h5log_config", "{\"enable\":1,\"level\":\"Warn\"}");
        // Logged before start, so this log can only go out once the config is known.
        LogModule.INSTANCE.h5log("{\"log_level\":\"Error\",\"msg\":\"cached\"}");
        host.start(1, "game_cn", "zh-cn");
        ExampleHost.settle();
        ServerStandIn.Request sent = host.server.await(BATCH, 1, 5000);
        assertNotNull(sent);
        JSONObject entry = sent.json().getJSONArray("batch").getJSONObject(0);
        assertEquals("cached", entry.getString("msg"));
        assertEquals(SDKInfo.INSTANCE.deviceId(), entry.getString("device_id"));
        assertEquals(host.activity.getPackageName(), entry.getString("bundle_id"));
        assertTrue(entry.has("device_name") && entry.has("sdk_env"));

        LogModule.INSTANCE.h5log("{\"log_level\":\"Info\",\"msg\":\"below\"}");
        LogModule.INSTANCE.h5log("{\"log_level\":\"Warn\",\"msg\":\"at\"}");
        assertEquals("at", host.server.await(BATCH, 2, 5000).json().getJSONArray("batch").getJSONObject(0).getString("msg"));
        // The wait gives a late upload of the Info log time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(2, host.server.requests(BATCH).size());
        host.server.stop();
    }
}
