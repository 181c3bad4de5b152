package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.ua.UAModule;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class LaunchModuleTest {
    private ExampleHost host;

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private static void invoke(String function, String params, int index) {
        ComboInternal.INSTANCE.invoke("launch", function, params, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Synchronous calls hand back their result string directly, so no looper idle follows.
     */
    private static String invokeReturn(String function, String params) {
        return ComboInternal.INSTANCE.invokeReturn("launch", function, params);
    }

    /** The answer the game got for one index. */
    private static JSONObject answer(int index) throws Exception {
        // The trailing space in the prefix keeps index 1 from matching a line for index 10. The
        // first matching line wins, and a line such as "callback 1 {...}" yields the object from
        // its first brace onward. Null is returned when nothing matched.
        for (String line : GameBridge.received) {
            if (line.startsWith("callback " + index + " ")) {
                return new JSONObject(line.substring(line.indexOf('{')));
            }
        }
        return null;
    }

    @Test
    public void autoTestSwitchesHandOutProxies() throws Exception {
        // The all-auto-test switch accepts "TRUE" in capitals. While it is on, the module getter
        // returns a java.lang.reflect.Proxy instead of the singleton; turning the global flag off
        // gives back UAModule.INSTANCE itself.
        invoke("enable_all_auto_test", "TRUE", -1);
        assertTrue(Proxy.isProxyClass(MHYCombo.INSTANCE.uaModule().getClass()));
        MHYCombo.INSTANCE.setGlobalAutoTest(false);
        assertSame(UAModule.INSTANCE, MHYCombo.INSTANCE.uaModule());

        // With the per-module switch on, the agreement answers CODE_SKIP at once and no dialog is
        // shown. The switch is turned back off before the test ends.
        invoke("enable_auto_test", "true", -1);
        invoke("show_user_agreement", "", 1);
        assertEquals(UAModule.CODE_SKIP, answer(1).getInt("ret"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        invoke("enable_auto_test", "false", -1);
    }

    @Test
    public void uiAutoTestMarksEveryRequest() throws Exception {
        // The first config fetch comes from start and has no UI-test header. With the UI auto-test
        // on, the second fetch carries header value "1"; after switching it off, the third carries
        // none.
        assertNull(host.server.await("/combo/config", 1, 5000).header("x-rpc-ui-test"));
        invoke("enable_ui_auto_test", "true", -1);
        ConfigCenter.INSTANCE.fetchProdConfig();
        assertEquals("1", host.server.await("/combo/config", 2, 5000).header("x-rpc-ui-test"));
        invoke("enable_ui_auto_test", "false", -1);
        ConfigCenter.INSTANCE.fetchProdConfig();
        assertNull(host.server.await("/combo/config", 3, 5000).header("x-rpc-ui-test"));
    }

    @Test
    public void openUrlPrefersTheCommunityApp() {
        // A forum article link with a numeric id is sent to the community app's package as a deep
        // link with host "article" and path "/123".
        invoke("open_url", "https://bbs.landaren.com/ys/article/123", -1);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.landaren.hyperion", intent.getPackage());
        assertEquals("article", intent.getData().getHost());
        assertEquals("/123", intent.getData().getPath());
        // An article link with no number opens in the browser.
        invoke("open_url", "https://example.org/article/news", -1);
        assertEquals("https://example.org/article/news", shadowOf(host.activity).getNextStartedActivity().getDataString());

        // Any other link becomes a plain ACTION_VIEW with no package, leaving the choice of app to
        // the system.
        invoke("open_url", "https://example.org/page", -1);
        intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertNull(intent.getPackage());
        assertEquals("https://example.org/page", intent.getDataString());
    }

    @Test
    public void userAgreementAnswersAcceptAndRefuse() throws Exception {
        // The title comes from the JSON parameters. The negative button answers CODE_REFUSE, and
        // the positive button accepts with msg "accept".
        invoke("show_user_agreement_with_parameters", "{\"title\":\"agreement\"}", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("agreement", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UAModule.CODE_REFUSE, answer(1).getInt("ret"));

        invoke("show_user_agreement", "", 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UAModule.CODE_ACCEPT, answer(2).getInt("ret"));
        assertEquals("accept", answer(2).getString("msg"));
    }

    @Test
    public void permissionsAnswerGrantedDeniedAndNeverAskAgain() throws Exception {
        String camera = Manifest.permission.CAMERA;
        // An empty permission name counts as open, while an ungranted CAMERA does not.
        assertEquals("true", invokeReturn("is_permission_open", ""));
        assertEquals("false", invokeReturn("is_permission_open", camera));

        invoke("request_permission", camera, 1);
        // The request code is read back from the activity so the simulated result reaches the
        // pending request.
        int code = shadowOf(host.activity).getLastRequestedPermission().requestCode;
        host.activity.onRequestPermissionsResult(code, new String[]{camera}, new int[]{PackageManager.PERMISSION_DENIED});
        // Denied with no rationale answers "2", and denied where a rationale would be shown
        // answers "1". An already granted permission answers "0" with no result fed in at all.
        assertEquals("2", answer(1).getString("data"));

        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        invoke("request_permission", camera, 2);
        code = shadowOf(host.activity).getLastRequestedPermission().requestCode;
        host.activity.onRequestPermissionsResult(code, new String[]{camera}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1", answer(2).getString("data"));

        shadowOf(host.activity.getApplication()).grantPermissions(camera);
        assertEquals("true", invokeReturn("is_permission_open", camera));
        invoke("request_permission", camera, 3);
        assertEquals("0", answer(3).getString("data"));
    }

    @Test
    public void notificationsAreShownAndDeleted() {
        // An empty parameter asks about notifications in general, which count as open here.
        assertEquals("true", invokeReturn("is_notification_open", ""));
        invoke("open_notification_setting", "", -1);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS",
                shadowOf(host.activity).getNextStartedActivity().getAction());

        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        invoke("show_notification", "{\"id\":5,\"title\":\"reward\",\"content\":\"ready\"}", -1);
        assertEquals("reward", shadowOf(manager).getNotification(5).extras.getString("android.title"));
        // A non-numeric id removes nothing, so notification 5 survives; only the decimal string
        // "5" deletes it.
        invoke("del_notification", "five", -1);
        assertNotNull(shadowOf(manager).getNotification(5));
        invoke("del_notification", "5", -1);
        assertNull(shadowOf(manager).getNotification(5));
    }

    @Test
    public void diskFreeSpaceIsDecimalBytes() {
        // The free space comes back as a bare decimal digit string, with no unit or separators.
        assertTrue(invokeReturn("get_disk_free_space", "").matches("\\d+"));
    }

    @Test
    public void unknownFunctionsAnswerMinusTen() throws Exception {
        // An unknown function answers ret -10 through the callback for a real index and sends no
        // callback for index -1. invokeReturn returns the same code as a JSON string.
        invoke("no_such_call", "", 4);
        assertEquals(-10, answer(4).getInt("ret"));
        invoke("no_such_call", "", -1);
        assertFalse(GameBridge.received.toString().contains("callback -1"));
        assertEquals("-10", new JSONObject(invokeReturn("no_such_call", "")).getString("ret"));
    }
}
