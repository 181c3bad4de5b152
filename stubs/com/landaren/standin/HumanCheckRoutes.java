// Stand-in for the account platform's human-check server: its pre-verify endpoint on the server
// stand-in. A protected request's human check passes at once, unless the same account (or phone,
// or e-mail) has asked for the same action more than CAPTCHA_AFTER times within the last minute:
// then it must solve a captcha first, and the answer carries the captcha's start data (a fresh
// challenge). Each check gets its own id.
package com.landaren.standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HumanCheckRoutes {
    public static final String PRE_VERIFY = "/mdk/shield/api/preVerify";
    public static final int CAPTCHA_AFTER = 3;
    private static final long WINDOW_MS = 60_000;

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, List<Long>> asked = new ConcurrentHashMap<>();

    public static void install(ServerStandIn server) {
        HumanCheckRoutes routes = new HumanCheckRoutes();
        server.route(PRE_VERIFY, routes::preVerify);
    }

    private String preVerify(ServerStandIn.Request request) throws Exception {
        JSONObject body = request.json();
        String api = body.optString("api");
        if (api.isEmpty()) {
            return ServerStandIn.answer(-1, "api is required", null);
        }
        String who = body.optString("account");
        if (who.isEmpty()) {
            who = body.optString("mobile");
        }
        if (who.isEmpty()) {
            who = body.optString("email");
        }
        long now = System.currentTimeMillis();
        List<Long> times = asked.computeIfAbsent(body.optString("action_type") + "|" + who, k -> new ArrayList<>());
        int recent;
        synchronized (times) {
            times.removeIf(t -> now - t > WINDOW_MS);
            times.add(now);
            recent = times.size();
        }
        JSONObject data = new JSONObject().put("id", String.valueOf(ids.incrementAndGet()));
        if (recent > CAPTCHA_AFTER) {
            data.put("action", "ACTION_GEETEST")
                    .put("gt", "standin")
                    .put("challenge", UUID.randomUUID().toString().replace("-", ""))
                    .put("success", 1)
                    .put("new_captcha", true);
        } else {
            data.put("action", "ACTION_NONE");
        }
        return ServerStandIn.ok(data);
    }
}
