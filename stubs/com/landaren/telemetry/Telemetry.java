// Stand-in for the maker's telemetry library (not available here): a small working replacement
// that posts each reported entry, as a batch of one, to the URL it is given.
package com.landaren.telemetry;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Telemetry {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "telemetry");
        t.setDaemon(true);
        return t;
    });
    private static volatile String config = "{}";
    private static volatile String serviceUrl;

    public static void initEnv(Context context, String appId, int env, int mode) {
    }

    public static void setConfig(String json) {
        config = json;
    }

    public static void startKibanaService(String url) {
        serviceUrl = url;
    }

    public static void reportToKibana(String url, String data, int type, boolean immediately) {
        String target = url != null ? url : serviceUrl;
        sender.execute(() -> post(target, "{\"config\":" + config + ",\"batch\":[" + data + "]}"));
    }

    private static void post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            Log.w("telemetry", "report failed", e);
        }
    }
}
