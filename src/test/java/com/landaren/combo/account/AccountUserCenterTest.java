/*
 * Tests the user centre and QR scan calls of the account module against the host's server. Before
 * each test, the SDK starts, saved accounts are cleared and init runs. Each test then uses the
 * AccountLogoutTest helpers to invoke calls and log an account in. Results are checked through the
 * URL the WebView loaded, toasts, GameBridge messages, and the session and ticket records on the
 * server. After each test, the camera picture is cleared and the server is stopped, so the next
 * test starts fresh.
 */
package com.landaren.combo.account;

import static com.landaren.combo.account.AccountLogoutTest.forgetSavedAccounts;
import static com.landaren.combo.account.AccountLogoutTest.invoke;
import static com.landaren.combo.account.AccountLogoutTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;
import com.landaren.standin.Accounts;
import com.landaren.standin.ComboRoutes;
import com.torvinor.module.platform.utils.PlatformTools;
import com.torvinor.module.platform.view.EnsureTwoBtnDialog;
import com.torvinor.module.platform.zxing.CaptureActivityTest;
import com.torvinor.module.platform.zxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountUserCenterTest {
    private ExampleHost host;
    private Accounts accounts;

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        // Saved accounts are cleared before init, so a login left by an earlier test cannot be
        // reused.
        forgetSavedAccounts();
        // Accounts reads and changes the account records held by this host's server.
        accounts = Accounts.of(host.server);
        invoke("init", "{}", 0);
    }

    @After
    public void stop() {
        CameraManager.setPicture(null);
        host.server.stop();
    }

    /** The game opens the user centre: the page its screen loaded. */
    private static WebView openUserCenter() throws Exception {
        invoke("open_user_center", "", -1);
        Activity screen = ExampleHost.showStartedScreens();
        assertNotNull(screen);
        // Only the first WebView of the started screen is returned; the page address is read later
        // from its shadow.
        return ExampleHost.views(screen, WebView.class).get(0);
    }

    @Test
    public void userCenterNeedsALoginThenShowsTheAccountsPage() throws Exception {
        // Before any login, the call shows only the login_first toast.
        invoke("open_user_center", "", -1);
        assertEquals(MDKTools.getString("login_first"), ShadowToast.getTextOfLatestToast());

        Accounts.Account account = accounts.create();
        logIn(host, account, 1);
        Uri url = Uri.parse(shadowOf(openUserCenter()).getLastLoadedUrl());
        // Only the part before the query string is compared, since uid and token follow as query
        // parameters.
        assertEquals(host.server.url() + "/mdk/web/user_center", url.toString().substring(0, url.toString().indexOf('?')));
        assertEquals(account.uid, url.getQueryParameter("uid"));
        // The token in the URL must be a session the server knows for that uid, not just any
        // value.
        assertTrue(accounts.isSession(account.uid, url.getQueryParameter("token")));
    }

    /** The account was deleted elsewhere: the page reports a token error, and the game is logged out. */
    @Test
    public void aTokenErrorOnTheUserCenterPageLogsTheGameOut() throws Exception {
        Accounts.Account account = accounts.create();
        logIn(host, account, 1);
        // Removing the account on the server after the login makes the session token in the page
        // invalid.
        accounts.remove(account.uid);
        WebView page = openUserCenter();
        String html = ExampleHost.fetch(shadowOf(page).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"(sdk://[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        // Passing the link to the page's WebViewClient acts as the page following it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        ExampleHost.settle();

        // The logout notify is the last message; its JSON follows the "notify " prefix.
        String notify = GameBridge.received.get(GameBridge.received.size() - 1);
        assertEquals("logout", new JSONObject(notify.substring("notify ".length())).getString("name"));
        // After the logout, the server holds no sessions at all.
        assertTrue(ComboRoutes.of(host.server).sessions.isEmpty());
    }

    @Test
    public void scanCodeRefusesAGuest() throws Exception {
        logIn(host, accounts.guestOf("a-device", new boolean[1]), 1); // a device's guest
        invoke("scan_code", "", -1);
        // The refusal is seen as the text of the latest toast.
        assertEquals(PlatformTools.getString("combo_guest_scan_invalid"), ShadowToast.getTextOfLatestToast());
    }

    /** The camera sees a QR code of this app's ticket; once the player confirms, the server holds the session. */
    @Test
    public void scanCodeConfirmedHandsTheSessionToTheTicket() throws Exception {
        Accounts.Account account = accounts.create();
        account.name = "alice";
        String openId = logIn(host, account, 1).getString("open_id");
        ComboRoutes combo = ComboRoutes.of(host.server);
        // The ticket is created on the server for app id 4, which matches the app_id in the QR
        // text below.
        String ticket = combo.newQrTicket(4);
        // Camera permission is granted up front, and the picture set next encodes the login link
        // with that ticket.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager.setPicture(CaptureActivityTest.picture("qr://login?app_id=4&ticket=" + ticket + "&app_name=Example"));

        invoke("scan_code", "", -1);
        // Showing the started screens creates the scan screen, and two settle passes run the
        // queued work so the confirm dialog exists.
        ExampleHost.showStartedScreens();
        ExampleHost.settle();
        ExampleHost.settle();
        ((EnsureTwoBtnDialog) ShadowDialog.getLatestDialog()).mRight.performClick();
        // Pressing the dialog's right button confirms, and settle lets the confirmation reach the
        // server.
        ExampleHost.settle();

        // The ticket's payload holds a raw JSON string, whose open_id must be the one the login
        // returned.
        JSONObject payload = combo.qrTickets.get(ticket).payload;
        assertNotNull(payload);
        assertEquals(openId, new JSONObject(payload.getString("raw")).getString("open_id"));
    }
}
