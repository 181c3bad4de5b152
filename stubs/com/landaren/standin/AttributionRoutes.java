// Stand-in for the attribution, device-fingerprint, report and font servers: their endpoints on
// the server stand-in. Attribution events are counted per app, a fingerprint is computed from the
// params the device sends, report batches are counted, and the font list names the font files
// held here, each with its url and md5; the url serves the file's bytes.
package com.landaren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AttributionRoutes {
    public static final String AERIAL_REPORT = "/aerial/api/report";
    public static final String FINGERPRINT = "/device-fp/api/getFp";
    public static final String REPORT = "/common/report/batch";
    public static final String FONT_LIST = "/combo/font/list";
    public static final String FONT_FILE = "/combo/font/file/";

    private static final Map<ServerStandIn, AttributionRoutes> installed =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** The font files offered, by name; the list gives the md5 each had when it was put. */
    public final Map<String, byte[]> fontFiles = new ConcurrentHashMap<>();
    private final Map<String, String> fontMd5 = new ConcurrentHashMap<>();
    private final Map<String, Integer> eventCounts = new ConcurrentHashMap<>();
    private int reportCount;

    public static void install(ServerStandIn standIn, HttpServer server) {
        AttributionRoutes routes = new AttributionRoutes();
        installed.put(standIn, routes);
        try (InputStream in = AttributionRoutes.class.getResourceAsStream("/standin/fonts/zh-cn.ttf")) {
            if (in != null) {
                routes.putFont("zh-cn.ttf", in.readAllBytes());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        standIn.route(AERIAL_REPORT, routes::aerialReport);
        standIn.route(FINGERPRINT, routes::fingerprint);
        standIn.route(REPORT, routes::report);
        standIn.route(FONT_LIST, request -> routes.fontList(standIn, request));
        server.createContext(FONT_FILE, routes::fontFile);
    }

    /** The routes of one running stand-in. */
    public static AttributionRoutes of(ServerStandIn standIn) {
        return installed.get(standIn);
    }

    public void putFont(String name, byte[] bytes) {
        fontFiles.put(name, bytes);
        fontMd5.put(name, md5(bytes));
    }

    private String aerialReport(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String appId = body.optString("app_id");
        JSONObject event = body.optJSONObject("event");
        if (appId.isEmpty() || event == null || event.optString("event_name").isEmpty()) {
            return ServerStandIn.answer(-1, "app_id and event_name are required", null);
        }
        int count = eventCounts.merge(appId, 1, Integer::sum);
        return ServerStandIn.ok(new JSONObject().put("app_id", appId).put("event_count", count));
    }

    /** The same params always give the same fingerprint; the environment is not part of it. */
    private String fingerprint(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        Map<String, String> params = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("env")) {
                params.put(key, body.optString(key));
            }
        }
        if (params.isEmpty()) {
            return ServerStandIn.answer(-1, "no params", null);
        }
        String fingerprint = md5(params.toString().getBytes(StandardCharsets.UTF_8));
        return ServerStandIn.ok(new JSONObject().put("device_fp", fingerprint));
    }

    private synchronized String report(ServerStandIn.Request request) throws Exception {
        JSONArray batch = request.json().optJSONArray("batch");
        if (batch == null) {
            return ServerStandIn.answer(-1, "no batch", null);
        }
        reportCount += batch.length();
        return ServerStandIn.ok(new JSONObject().put("received", reportCount));
    }

    private String fontList(ServerStandIn standIn, ServerStandIn.Request request) throws Exception {
        if (request.query.getOrDefault("app_id", "").isEmpty()) {
            return ServerStandIn.answer(-1, "app_id is required", null);
        }
        JSONArray fonts = new JSONArray();
        for (Map.Entry<String, String> font : new TreeMap<>(fontMd5).entrySet()) {
            fonts.put(new JSONObject().put("name", font.getKey())
                    .put("url", standIn.url() + FONT_FILE + font.getKey()).put("md5", font.getValue()));
        }
        return ServerStandIn.ok(new JSONObject().put("fonts", fonts));
    }

    private void fontFile(HttpExchange exchange) throws IOException {
        byte[] bytes = fontFiles.get(exchange.getRequestURI().getPath().substring(FONT_FILE.length()));
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "font/ttf");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
