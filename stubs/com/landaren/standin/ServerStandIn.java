// Stand-in for the servers the SDK talks to (combo, account, pay, log and report servers): one
// small HTTP server on 127.0.0.1 and a free port, which the host's combo_server setting points at.
// Every answer is computed from the request and the state kept here; the example and the tests
// start it, and the tests read what it received.
package com.landaren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ServerStandIn {
    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** Answers one path; returns the answer's JSON text. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** The remote config values the combo config endpoint answers. */
    public final Map<String, Object> comboConfig = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    private ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        route("/combo/config", request -> ok(new JSONObject(comboConfig)));
        route("/common/h5log/log/batch", request -> ok(null));
        AttributionRoutes.install(this, server);
        PlatformRoutes.install(this);
        HumanCheckRoutes.install(this);
        LoginRoutes.install(this);
        ComboRoutes.install(this);
        BindRoutes.install(this);
        RealNameRoutes.install(this);
        PayRoutes.install(this, server);
    }

    public static ServerStandIn start() throws IOException {
        ServerStandIn standIn = new ServerStandIn();
        standIn.server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The requests received on a path so far, oldest first. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** Waits up to timeoutMs for the count-th request on a path. */
    public Request await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<Request> list = requests(path);
            if (list.size() >= count) {
                return list.get(count - 1);
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static String ok(Object data) {
        return answer(0, "OK", data);
    }

    public static String answer(int retcode, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("retcode", retcode).put("message", message).put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange, body);
        received.add(request);
        Handler handler = routes.get(request.path);
        int status = 200;
        String text;
        try {
            text = handler == null ? answer(-1, "no such path", null) : handler.handle(request);
            if (handler == null) {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            text = answer(-1, String.valueOf(e), null);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
