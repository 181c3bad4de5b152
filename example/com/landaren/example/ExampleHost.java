// The example host: starts the server stand-in, gives the SDK the settings a game's manifest
// would (the server address, the runtime config, the bridge), creates the game's Activity and
// initialises the SDK as a game does.
package com.landaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.entity.Account;
import com.landaren.combo.MHYCombo;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.standin.ServerStandIn;
import com.torvinor.openapi.ComboApplication;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ExampleHost {
    public static final String RUNTIME_CONFIG =
            "{\"app_id\":4,\"app_key\":\"example-app-key\",\"channel_id\":1,\"sub_channel_id\":1,"
                    + "\"client_type\":2,\"game\":\"example\",\"taptap_client_id\":\"example-taptap\"}";

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public final ServerStandIn server;
    public final GameActivity activity;

    private ExampleHost(ServerStandIn server, GameActivity activity) {
        this.server = server;
        this.activity = activity;
    }

    /** The server, the host's settings and the game's Activity, before the SDK starts. */
    public static ExampleHost prepare() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("combo_server", server.url());
        info.metaData.putString("combo_runtime_config", RUNTIME_CONFIG);
        info.metaData.putString("combo_transfer_bridge", GameBridge.class.getName());
        GameBridge.received.clear();
        opened.clear();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameBridge.activity = activity;
        return new ExampleHost(server, activity);
    }

    /** Lets network answers arrive and the main thread run what they posted. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Opens each screen the SDK has started since the last call (Robolectric only records a
     * started Activity), and prints which one it is.
     */
    public static Activity showStartedScreens() throws Exception {
        Activity shown = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("the SDK opened: " + intent);
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            shown = controller.get();
            String model = intent.getStringExtra("model");
            System.out.println("screen shown: " + type.getSimpleName() + (model == null ? "" : " " + model));
        }
        return shown;
    }

    /** Ends each shown screen that has finished, as the system does (Robolectric only marks it finishing). */
    public static void closeFinishedScreens() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
            if (controller.get().isFinishing()) {
                opened.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the accounts saved on this device by earlier tests of the same JVM. */
    public static void forgetSavedAccounts() {
        for (Account account : DBManager.getInstance().getAllByLoginTime()) {
            DBManager.getInstance().deleteById(account.getId());
        }
    }

    /** Starts the SDK as a game does: application, then MHYCombo.init. */
    public ExampleHost start(int env, String gameBiz, String lang) {
        ComboApplication.init(RuntimeEnvironment.getApplication());
        MHYCombo.INSTANCE.init(env, gameBiz, lang);
        return this;
    }

    /** Presses an element of a shown interface the way its screen does. */
    public static void press(String interfaceId, String elementId, JSONObject param) {
        ComboElement element = ReplaceableUIManager.INSTANCE.getInterfaceEvent(interfaceId)
                .elementsManager().getElement(elementId);
        if (element == null) {
            throw new AssertionError("no element " + elementId);
        }
        element.getInvocation().invoke(param, null);
    }

    /** The answer the game got for one call index, or null. */
    public static JSONObject answer(int index) throws Exception {
        for (String line : GameBridge.received) {
            if (line.startsWith("callback " + index + " ")) {
                return new JSONObject(line.substring(line.indexOf('{')));
            }
        }
        return null;
    }

    /** The views of a type on a screen, in layout order. */
    public static <T extends View> List<T> views(Activity screen, Class<T> type) {
        return views(screen.getWindow().getDecorView(), type);
    }

    /** The views of a type under a view (e.g. a dialog's decor view), in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The shown text view of a screen with exactly this text. */
    public static TextView text(Activity screen, String text) {
        for (TextView view : views(screen, TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Does what the page of a screen's web view would (Robolectric's WebView runs no page): sends
     * the page's form with its hidden fields and these inputs to the page's own address, and hands
     * the answer page's sdk:// link to the screen's page client. Returns the answer page.
     */
    public static String submitPage(Activity screen, Map<String, String> inputs) throws Exception {
        WebView web = views(screen, WebView.class).get(0);
        String page = shadowOf(web).getLastLoadedUrl();
        StringBuilder url = new StringBuilder(page.contains("?") ? page.substring(0, page.indexOf('?')) : page).append('?');
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(fetch(page));
        while (hidden.find()) {
            url.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), StandardCharsets.UTF_8)).append('&');
        }
        inputs.forEach((k, v) -> url.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
        String answer = fetch(url.toString());
        Matcher link = Pattern.compile("href=\"(sdk://[^\"]*)\"").matcher(answer);
        if (link.find()) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
        }
        return answer;
    }

    /** A page of the server stand-in, as a web view would get it. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
