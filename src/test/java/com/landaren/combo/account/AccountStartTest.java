/*
 * Runs the SDK through the same string entry point the game uses: it calls account init, then
 * login, and reads the game's answers from the messages GameBridge collected. The init answer must
 * report ret 0, and on a new device the login call opens the SDK screen whose base model is the
 * new phone login.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {
    @Test
    public void initThenLoginShowsThePhoneLoginOnANewDevice() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        ComboInternal.INSTANCE.invoke("account", "init", "{}", 0);
        ExampleHost.settle();
        // Each received message has a prefix before its JSON, so the text is cut at the first
        // brace before it is parsed.
        JSONObject init = new JSONObject(GameBridge.received.get(0).substring(GameBridge.received.get(0).indexOf('{')));
        assertEquals(0, init.getInt("ret"));
        assertEquals("init", init.getString("function"));

        // Login is called only after settle has run the init work, so the init answer is already
        // recorded.
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 1);
        ExampleHost.settle();
        SdkActivity screen = (SdkActivity) ExampleHost.showStartedScreens();
        assertNotNull(screen);
        assertTrue(screen.getBaseModel() instanceof NewPhoneLoginActivity);
        // Opening the login screen sends the game nothing further, so the init answer is still the
        // only message.
        assertEquals(1, GameBridge.received.size());
        host.server.stop();
    }
}
