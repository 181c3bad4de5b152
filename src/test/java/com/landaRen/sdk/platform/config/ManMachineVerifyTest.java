/*
 * Drives ManMachineVerify.verify against the example host's server and checks both the passing
 * paths and the failing ones. Each test starts a host, and start adds an OkHttp interceptor once.
 * While the static fault is set, that interceptor answers any request whose path ends in
 * /preVerify with a thrown UnknownHostException, a thrown SocketTimeoutException or a built
 * response carrying that HTTP status. The verify helper collects every callback value in passed
 * and checks that the loading view appeared. With no fault it waits for the server to record the
 * request, then settles. stop clears the fault so the next test reaches the server.
 */
package com.landaRen.sdk.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.landaRen.support.http.OkhttpHelper;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.example.ExampleHost;
import com.landaren.standin.HumanCheckRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ManMachineVerifyTest {
    /** The failure the pre-verify request meets on its way: an HTTP status, "host" or "timeout". */
    private static volatile String fault;
    private static boolean faulty;

    private ExampleHost host;
    private final List<String> passed = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig.getInstance().setActivity(host.activity);
        MDKConfig.getInstance().setGameConfig(new GameConfig());
        MDKConfig.getInstance().setEnv();
        if (!faulty) {
            faulty = true;
            OkhttpHelper.addOkHttpClientsInterceptor(chain -> {
                // The volatile field is read once into a local, so every check below sees the same
                // value even if a test changes it while the request runs.
                String f = fault;
                // With no fault, or on any other path, the request goes on unchanged.
                if (f == null || !chain.request().url().encodedPath().endsWith("/preVerify")) {
                    return chain.proceed(chain.request());
                }
                if (f.equals("host")) {
                    throw new UnknownHostException("no such host");
                }
                if (f.equals("timeout")) {
                    throw new SocketTimeoutException("timeout");
                }
                // Any other fault is read as a status code: "429" gives a 429 response with an
                // empty body, and the request never reaches the server.
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(Integer.parseInt(f)).message("fault").body(ResponseBody.create("", null)).build();
            });
        }
    }

    @After
    public void stop() {
        // Cleared so the next test's pre-verify request reaches the server.
        fault = null;
        host.server.stop();
    }

    @Test
    public void theCheckPassesAtOnceOrOnceTheCaptchaIsSolved() throws Exception {
        // Each of these CAPTCHA_AFTER calls passes without a captcha and adds exactly one entry to
        // passed.
        for (int i = 1; i <= HumanCheckRoutes.CAPTCHA_AFTER; i++) {
            verify("/shield/api/login");
        }
        assertEquals("id=1", passed.get(0));
        assertEquals(HumanCheckRoutes.CAPTCHA_AFTER, passed.size());
        // The body sent to pre-verify carries the api and the account that were given to verify.
        JSONObject asked = host.server.requests(HumanCheckRoutes.PRE_VERIFY).get(0).json();
        assertEquals("/shield/api/login", asked.getString("api"));
        assertEquals("kiana", asked.getString("account"));
        assertNoLoading();

        // Once more within the minute: the captcha comes up, and solving it passes the check.
        ShadowDialog.reset();
        verify("/shield/api/login");
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        assertNoLoading();
        // button returns the first Button found depth-first in the dialog's view tree; clicking it
        // counts as solving the captcha.
        button(captcha.getWindow().getDecorView()).performClick();
        assertTrue(!captcha.isShowing());
        // Three word groups are taken from the last passed value. Group 3 must equal group 2 and
        // also the lowercase hex MD5 of group 1; %032x on a positive BigInteger pads back the
        // leading zeros, so a digest starting 0x0f still prints as "0f…".
        Matcher m = Pattern.compile("id=4;c=(\\w+);s=(\\w+)\\|jordan;v=(\\w+)").matcher(passed.get(passed.size() - 1));
        assertTrue(passed.toString(), m.matches());
        assertEquals(m.group(2), m.group(3));
        assertEquals(String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(m.group(1).getBytes(StandardCharsets.UTF_8)))), m.group(3));
    }

    @Test
    public void eachFailureShowsItsOwnToastAndClosesTheLoading() throws Exception {
        // Each row pairs an injected fault with its expected toast; 404 and 503 get the shared 4xx
        // or 5xx text with the status in brackets, while 429 has its own text.
        String[][] cases = {
                {"429", MultiLangManager.INSTANCE.getString("status_code_429")},
                {"404", MultiLangManager.INSTANCE.getString("status_code_4xx") + "(404)"},
                {"503", MultiLangManager.INSTANCE.getString("status_code_5xx") + "(503)"},
                {"host", MultiLangManager.INSTANCE.getString("http_unknow_host")},
                {"timeout", MultiLangManager.INSTANCE.getString("http_time_out")},
        };
        for (String[] c : cases) {
            fault = c[0];
            verify("/shield/api/loginCaptcha");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNoLoading();
        }
        // The server refuses the check itself: its message is shown.
        fault = null;
        // A null api with no fault reaches the server, which refuses it; the toast shows the
        // server's message.
        verify(null);
        assertEquals("api is required", ShadowToast.getTextOfLatestToast());
        assertNoLoading();
        // None of the failures above called the callback.
        assertTrue(passed.isEmpty());
    }

    private void verify(String api) throws Exception {
        // Counted first so that await waits for this call's request and not an earlier one.
        int before = host.server.requests(HumanCheckRoutes.PRE_VERIFY).size();
        ManMachineVerify.verify(api, "login", null, null, "kiana", passed::add);
        assertNotNull(loading());
        // With a fault injected the request never reaches the server, so waiting would only time
        // out.
        if (fault == null) {
            assertNotNull(host.server.await(HumanCheckRoutes.PRE_VERIFY, before + 1, 5000));
        }
        ExampleHost.settle();
    }

    private void assertNoLoading() {
        assertNull(loading());
    }

    private View loading() {
        // The loading view is found by its tag under the content root; null means it has been
        // closed.
        return host.activity.findViewById(android.R.id.content).findViewWithTag("combo_progress_view");
    }

    /**
     * Depth-first search that returns the first Button in the tree, or null when there is none.
     */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
