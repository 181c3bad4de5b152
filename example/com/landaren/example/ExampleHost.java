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

import com.landaren.combo.MHYCombo;
import com.landaren.standin.ServerStandIn;
import com.torvinor.openapi.ComboApplication;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExampleHost {
    public static final String RUNTIME_CONFIG =
            "{\"app_id\":4,\"app_key\":\"example-app-key\",\"channel_id\":1,\"sub_channel_id\":1,"
                    + "\"client_type\":2,\"game\":\"example\",\"taptap_client_id\":\"example-taptap\"}";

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
            shown = Robolectric.buildActivity(type, intent).setup().get();
            String model = intent.getStringExtra("model");
            System.out.println("screen shown: " + type.getSimpleName() + (model == null ? "" : " " + model));
        }
        return shown;
    }

    /** Starts the SDK as a game does: application, then MHYCombo.init. */
    public ExampleHost start(int env, String gameBiz, String lang) {
        ComboApplication.init(RuntimeEnvironment.getApplication());
        MHYCombo.INSTANCE.init(env, gameBiz, lang);
        return this;
    }
}
