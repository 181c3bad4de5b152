// Stand-in for the account platform's server: its endpoints on the server stand-in. The init
// config answers what is set here (a test may change it) to any game that names itself, and an
// error to a request that names no game.
package com.landaren.standin;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformRoutes {
    public static final String INIT_CONFIG = "/mdk/init/config";

    private static final Map<ServerStandIn, PlatformRoutes> installed =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** The platform's init config: phone login first, guest login offered. */
    public final Map<String, Object> initConfig = new ConcurrentHashMap<>(Map.of(
            "is_normal", true, "is_account", false, "is_temple", false, "is_user", false,
            "guest", true, "taptap", false, "auth_login", false, "email_captcha", false));

    public static void install(ServerStandIn server) {
        PlatformRoutes routes = new PlatformRoutes();
        installed.put(server, routes);
        server.route(INIT_CONFIG, request -> {
            String game = request.query.get("game_key");
            if (game == null || game.isEmpty()) {
                return ServerStandIn.answer(-1, "game_key is required", null);
            }
            return ServerStandIn.ok(new JSONObject(routes.initConfig));
        });
    }

    /** The platform state of a started stand-in. */
    public static PlatformRoutes of(ServerStandIn server) {
        return installed.get(server);
    }
}
