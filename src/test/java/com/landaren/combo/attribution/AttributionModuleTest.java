/*
 * Tests the attribution module against the host's server. It checks what game init reports, that
 * nothing is sent while the remote config turns attribution off, and that game, pay and order
 * events arrive with their fields and CPS values. It also checks that the device fingerprint goes
 * out with the OAID, VAID and AAID and comes back to DeviceFPProxy. The module's flags and the
 * production config live for the whole process, so before each test they are reset through
 * reflection and the app id is written into the package meta-data. Each test sets
 * enable_attribution in the server's combo config before starting the host.
 */
package com.landaren.combo.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.landaren.combo.config.ComboProdConfig;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.devicefingerprint.DeviceFPProxy;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.platform.sdk.devicefp.Config;
import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN;
import com.landaren.platform.sdk.devicefp.cn.OAIDHelper;
import com.landaren.standin.AttributionRoutes;
import com.landaren.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AttributionModuleTest {
    /**
     * Written into the meta-data as aerial_app_id; reports must carry it back as app_id and
     * aerial_app_id.
     */
    private static final String APP_ID = "aerial-test-app";
    private ExampleHost host;

    @Before
    public void prepare() throws Exception {
        forgetEarlierStarts();
        host = ExampleHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is changed on the package info that Robolectric keeps for the app, so the
        // SDK sees the app id when it reads its meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("aerial_app_id", APP_ID);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** The module, like the remote config, is started once a process: undo earlier tests' starts. */
    private static void forgetEarlierStarts() throws Exception {
        ((AtomicBoolean) field(AttributionModule.class, "isGameInit").get(null)).set(false);
        ((AtomicBoolean) field(AttributionModule.class, "isInitAerial").get(null)).set(false);
        ((AtomicInteger) field(AttributionModule.class, "enable").get(null)).set(0);
        // The config's callback list is cleared and its stored config set to null, so nothing an
        // earlier test loaded or registered remains.
        ComboProdConfig config = ConfigCenter.INSTANCE.prodConfig();
        ((List<?>) field(ComboProdConfig.class, "callbacks").get(config)).clear();
        field(ComboProdConfig.class, "config").set(config, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class; setAccessible lets
        // private static and instance fields be read and set.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The attribution event named so that the server received, waiting for up to count events. */
    private JSONObject event(String name, int count) throws Exception {
        // Waits up to 5000 ms for count reports, then returns the first recorded report whose
        // event_name matches.
        host.server.await(AttributionRoutes.AERIAL_REPORT, count, 5000);
        for (ServerStandIn.Request request : host.server.requests(AttributionRoutes.AERIAL_REPORT)) {
            if (request.json().getJSONObject("event").getString("event_name").equals(name)) {
                return request.json();
            }
        }
        // If no recorded report has the name, the test fails with that name.
        throw new AssertionError("no event " + name);
    }

    @Test
    public void gameInitStartsAttributionWithTheFirstInitEvent() throws Exception {
        // The flag is put in the server's combo config before the host starts.
        host.server.comboConfig.put("enable_attribution", true);
        host.start(5, "game_cn", "zh-cn");
        ExampleHost.settle();
        JSONObject active = event("active", 1);
        assertEquals(APP_ID, active.getString("app_id"));
        assertEquals("prev", active.getString("env"));
        assertEquals("cn", active.getString("area"));
        // The init report is a default event with isdefaultevent "1", unlike the game's own event
        // below, which has "0".
        assertEquals("1", active.getJSONObject("event").getString("isdefaultevent"));
        JSONObject params = active.getJSONObject("params");
        assertTrue(params.has("register_cps") && params.has("cps") && params.has("timezone"));

        // The SDK_INIT_FIRST_TIME trace goes to the separate REPORT route as the first item of a
        // batch. It is tagged as an attribution event with the same app id and environment.
        JSONObject trace = host.server.await(AttributionRoutes.REPORT, 1, 5000).json()
                .getJSONArray("batch").getJSONObject(0);
        assertEquals("SDK_INIT_FIRST_TIME", trace.getString("event_name"));
        assertEquals("1", trace.getString("is_aerial_event"));
        assertEquals(APP_ID, trace.getString("aerial_app_id"));
        assertEquals("prev", trace.getString("environment"));
    }

    @Test
    public void withAttributionOffNothingIsSent() throws Exception {
        host.server.comboConfig.put("enable_attribution", false);
        host.start(1, "game_cn", "zh-cn");
        ExampleHost.settle();
        // With attribution off, both the internal pay report and the game's report_event call are
        // tried.
        ComboInternal.INSTANCE.attributionInternal().reportPay(Map.of("aid", "1"));
        ComboInternal.INSTANCE.invoke("attribution", "report_event", "{\"event_name\":\"level_up\"}", -1);
        // No request can be awaited when none is expected, so the test sleeps 300 ms, then checks
        // that no report arrived.
        Thread.sleep(300);
        assertEquals(0, host.server.requests(AttributionRoutes.AERIAL_REPORT).size());
    }

    @Test
    public void gameAndPayEventsReachTheServer() throws Exception {
        host.server.comboConfig.put("enable_attribution", true);
        host.start(1, "game_cn", "zh-cn");
        ExampleHost.settle();
        // The CPS values set here must appear in the params of the events that follow.
        ComboInternal.INSTANCE.invoke("attribution", "set_cps_info", "{\"register_cps\":\"rc-1\",\"cps\":\"c-1\"}", -1);
        ComboInternal.INSTANCE.invoke("attribution", "report_event", "{\"event_name\":\"level_up\",\"level\":3}", -1);
        // The map values are strings; the transactionId of the pay report comes back unchanged in
        // its event.
        ComboInternal.INSTANCE.attributionInternal().reportPay(Map.of("transactionId", "order-1", "currencyAmount", "6"));
        ComboInternal.INSTANCE.attributionInternal().reportOrder(Map.of("orderId", "order-2"));

        // Each lookup waits for 4 reports, so every report from this test is in before any is
        // searched.
        JSONObject levelUp = event("level_up", 4);
        assertEquals("0", levelUp.getJSONObject("event").getString("isdefaultevent"));
        // The game's extra field level 3 is sent as the string "3".
        assertEquals("3", levelUp.getJSONObject("event").getString("level"));
        assertEquals("rc-1", levelUp.getJSONObject("params").getString("register_cps"));
        assertEquals("c-1", levelUp.getJSONObject("params").getString("cps"));
        JSONObject pay = event("pay_success", 4).getJSONObject("event");
        assertEquals("1", pay.getString("isdefaultevent"));
        assertEquals("order-1", pay.getString("transactionId"));
        assertEquals("1", event("create_order", 4).getJSONObject("event").getString("isdefaultevent"));
    }

    @Test
    public void theFingerprintGoesOutWithTheDeviceIdsAndComesBackToTheDeviceFpProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh ANDROID_ID, built from nanoTime, gives this run a device id that no earlier test
        // set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        host.server.comboConfig.put("enable_attribution", true);
        host.start(1, "game_cn", "zh-cn");
        ExampleHost.settle();
        List<String> received = new CopyOnWriteArrayList<>();
        // Each fingerprint change that the proxy's listener gets is collected.
        // CopyOnWriteArrayList keeps the list safe to write from a thread other than the test's.
        DeviceFPProxy.getInstance().registerFingerprintChangeListener(received::add);

        DeviceUniqueIdentifierCN.INSTANCE.init(app);
        DeviceUniqueIdentifierCN.INSTANCE.generateWithConfig(new Config(1));
        // Generating the identifier sends the fingerprint request, which is awaited for up to 8000
        // ms.
        JSONObject sent = host.server.await(AttributionRoutes.FINGERPRINT, 1, 8000).json();
        assertEquals(OAIDHelper.INSTANCE.getOAID(), sent.getString("oaid"));
        assertEquals(OAIDHelper.INSTANCE.getVAID(), sent.getString("vaid"));
        assertEquals(OAIDHelper.INSTANCE.getAAID(), sent.getString("aaid"));
        // The OAID must be a real value, not one starting with error_.
        assertTrue(!sent.getString("oaid").startsWith("error_"));

        // Polls up to 50 times at 100 ms each, about 5 s, until the listener has been called.
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one change arrives, and it is what the proxy returns afterwards.
        assertEquals(1, received.size());
        assertEquals(received.get(0), DeviceFPProxy.getInstance().obtain());
        ComboInternal.INSTANCE.invoke("attribution", "report_event", "{\"event_name\":\"after_fp\"}", -1);
        // The next event carries the fingerprint as device_fp, along with the OAID sent earlier.
        JSONObject params = event("after_fp", 2).getJSONObject("params");
        assertEquals(received.get(0), params.getString("device_fp"));
        assertEquals(sent.getString("oaid"), params.getString("oaid"));
    }
}
