/*
 * Drives AccountService.post against the host's server on two routes: one checks the request sign
 * with the app key and answers data or a token-invalid error, and the other throws. The three
 * posts finish asynchronously, and each subscriber stores its data or its error in results under
 * the path plus the token. The test settles the host until three entries are in before it checks
 * them. It also checks that the verify header is sent only when one is given, that a token-invalid
 * error shows its message as a toast, and that a throwing route comes back as HTTP 500.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.net.rxadapter.HttpException;
import com.landaren.example.ExampleHost;
import com.landaren.standin.ServerStandIn;
import com.torvinor.module.platform.http.SimpleSubscriber;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    /**
     * Concurrent, since subscriber callbacks may write from another thread than the one the test
     * reads on.
     */
    private final Map<String, Object> results = new java.util.concurrent.ConcurrentHashMap<>();

    @Test
    public void answersBecomeDataServerErrorsAndHttpErrors() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        GameConfig game = new GameConfig();
        game.setAppKey("app-key");
        // The /mdk/check route below verifies with the same "app-key" value set here.
        MDKConfig.getInstance().setGameConfig(game);
        MDKConfig.getInstance().setEnv();
        // A request whose sign is wrong, or whose token is not "good", fails as the server says.
        host.server.route("/mdk/check", request -> {
            JSONObject body = request.json();
            // The sign is taken out before re-signing, so it is not part of its own input.
            String sign = (String) body.remove("sign");
            // toMap sorts the keys, so the route recomputes the sign over a key-ordered map of the
            // remaining fields.
            if (!Tools.sign(toMap(body), "app-key").equals(sign)) {
                return ServerStandIn.answer(-1, "bad sign", null);
            }
            return "good".equals(body.getString("token")) ? ServerStandIn.ok(new JSONObject().put("uid", "1001"))
                    : ServerStandIn.answer(APIException.TOKEN_INVALID, "登录已失效", null);
        });
        host.server.route("/mdk/broken", request -> {
            throw new IllegalStateException("broken");
        });

        // Only the good-token call passes a verify header; the loop after settling checks this for
        // each request.
        post("/mdk/check", "good", "x");
        post("/mdk/check", "stale", null);
        post("/mdk/broken", "good", null);
        // At most five settle rounds, stopping once all three results are in, so a missing result
        // fails at the assertions instead of looping forever.
        for (int i = 0; i < 5 && results.size() < 3; i++) {
            ExampleHost.settle();
        }
        // Data comes back parsed into a Map, whose toString gives this form.
        assertEquals("{uid=1001}", results.get("/mdk/check good").toString());
        for (ServerStandIn.Request request : host.server.requests("/mdk/check")) {
            assertEquals(request.json().getString("token").equals("good") ? "x" : null,
                    request.header(AccountService.VERIFY_HEADER));
        }
        APIException invalid = (APIException) results.get("/mdk/check stale");
        assertTrue(invalid.isTokenInvalid());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertEquals(500, ((HttpException) results.get("/mdk/broken good")).code());
        host.server.stop();
    }

    private void post(String path, String token, String header) {
        // substring(4) drops the "/mdk" prefix, so "/mdk/check" is posted as "/check".
        AccountService.<Map<String, Object>>post(path.substring(4), header,
                HttpCompleteUtils.completeSign(Map.of("token", token, "client", 2)), Map.class)
                .subscribe(new SimpleSubscriber<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> data) {
                        // Keyed by path and token so the three calls stay apart, for example
                        // "/mdk/check stale".
                        results.put(path + " " + token, data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first, so the default error handling that the toast
                        // check depends on is kept.
                        super.onError(e);
                        results.put(path + " " + token, e);
                    }
                });
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        // A TreeMap orders keys alphabetically, so the sign is computed over sorted keys.
        Map<String, Object> map = new java.util.TreeMap<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.get(key));
        }
        return map;
    }
}
