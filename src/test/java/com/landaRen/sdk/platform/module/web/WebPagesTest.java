package com.landaRen.sdk.platform.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.pay.PaySteps;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;
import com.landaren.standin.Accounts;
import com.torvinor.support.basewebview.js.JsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private ExampleHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /** The user centre's password change: the page's answer through its JS bridge gives the SDK the new token, saved. */
    @Test
    public void aPasswordChangeThroughTheJsBridgeUpdatesTheSavedToken() throws Exception {
        host = PaySteps.loggedIn();
        WebView web = openUserCenter();
        // The player follows the page's link, and the form sends the new password as the page would.
        String form = find(ExampleHost.fetch(shadowOf(web).getLastLoadedUrl()), "/mdk/web/user_center/change_password\\?[^\"]*");
        String done = find(ExampleHost.fetch(host.server.url() + form + "&password=newsecret1"), "sdk://[^\"]*");
        ((JsBridge) shadowOf(web).getJavascriptInterface("MiHoYoSDKInvoke")).invoke(done);
        shadowOf(Looper.getMainLooper()).idle();

        String token = Uri.parse(done).getQueryParameter("token");
        String uid = MDKConfig.getInstance().getCurrentAccount().getUid();
        assertEquals(token, DBManager.getInstance().getFirst().getToken());
        assertTrue(Accounts.of(host.server).isSession(uid, token));
    }

    /** The account deletion from the user centre: the server deletes the account, and the SDK and the game are logged out. */
    @Test
    public void deletingTheAccountFromThePageRemovesItAndLogsOut() throws Exception {
        host = PaySteps.loggedIn();
        String uid = MDKConfig.getInstance().getCurrentAccount().getUid();
        WebView web = openUserCenter();
        String delete = find(ExampleHost.fetch(shadowOf(web).getLastLoadedUrl()), "sdk://unregister");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, delete);
        ExampleHost.settle();

        assertNull(Accounts.of(host.server).byUid(uid));
        assertNull(MDKConfig.getInstance().getCurrentAccount());
        assertNull(DBManager.getInstance().getFirst());
        assertTrue(GameBridge.received.stream().anyMatch(line -> line.startsWith("notify ") && line.contains("logout")));
    }

    /** The user agreement and the privacy policy open from the login screen, on their pages. */
    @Test
    public void theAgreementPagesOpenFromTheLoginScreen() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        ComboInternal.INSTANCE.invoke("account", "init", "{}", 0);
        ExampleHost.settle();
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 1);
        ExampleHost.settle();
        ExampleHost.showStartedScreens();

        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreement", new JSONObject());
        assertEquals("用户协议", title(host.server.url() + "/mdk/web/user_agreement"));
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.UserPrivacy", new JSONObject());
        assertEquals("隐私政策", title(host.server.url() + "/mdk/web/privacy_agreement"));
    }

    /** The game opens the user centre; the web view of its screen. */
    private static WebView openUserCenter() throws Exception {
        ComboInternal.INSTANCE.invoke("account", "open_user_center", "", -1);
        return ExampleHost.views(ExampleHost.showStartedScreens(), WebView.class).get(0);
    }

    /** The page the screen just opened loaded this address; the page's title. */
    private static String title(String url) throws Exception {
        Activity screen = ExampleHost.showStartedScreens();
        WebView web = ExampleHost.views(screen, WebView.class).get(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return find(ExampleHost.fetch(url), "(?<=<title>)[^<]*");
    }

    private static String find(String page, String pattern) {
        Matcher found = Pattern.compile(pattern).matcher(page);
        assertTrue(page, found.find());
        return found.group().replace("&amp;", "&");
    }
}
