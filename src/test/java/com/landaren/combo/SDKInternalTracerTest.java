/*
 * Checks the internal tracer's reports to the attribution route. An invokeReturn, an invoke with
 * its callback, and a notify each yield one trace, in that order, with the role given to
 * setGameRoleInfo attached. With global auto test on, the same calls add no traces. The finally
 * block restores the auto-test flag and the role, which live in singletons, and stops the server
 * even when an assert fails.
 */
package com.landaren.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.framework.InvokeNotify;
import com.landaren.example.ExampleHost;
import com.landaren.standin.AttributionRoutes;
import com.landaren.standin.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKInternalTracerTest {
    private static final String ROLE = "{\"role_id\":\"r-1\",\"server_id\":\"s-1\"}";

    /** The traces the report server received, oldest first. */
    private static List<JSONObject> traces(ServerStandIn server) throws Exception {
        List<JSONObject> traces = new ArrayList<>();
        // Flattens the batch array of every report request, keeping request order and then array
        // order. Four events therefore give four entries however they were grouped into batches.
        for (ServerStandIn.Request request : server.requests(AttributionRoutes.REPORT)) {
            JSONArray batch = request.json().getJSONArray("batch");
            for (int i = 0; i < batch.length(); i++) {
                traces.add(batch.getJSONObject(i));
            }
        }
        return traces;
    }

    @Test
    public void callsAnswersAndNotifiesAreTracedUnlessAutoTestIsOn() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        ExampleHost.settle();
        SDKInternalTracer.INSTANCE.setGameRoleInfo(ROLE);
        try {
            String result = ComboInternal.INSTANCE.invokeReturn("launch", "is_notification_open", "");
            ComboInternal.INSTANCE.invoke("launch", "no_such_call", "{\"a\":1}", 7);
            shadowOf(Looper.getMainLooper()).idle();
            InvokeNotify.INSTANCE.notify("logout", "bye");
            // Waits until four report requests have arrived before the traces are read.
            host.server.await(AttributionRoutes.REPORT, 4, 5000);
            List<JSONObject> traces = traces(host.server);
            assertEquals(4, traces.size());

            // Trace 0 is the synchronous call, in module "function", with its result echoed. Trace
            // 1 is the asynchronous call with its raw params and index 7, and trace 2 is the
            // callback for index 7 holding the -10 answer. Trace 3 is the notify, whose param is a
            // JSON object naming the event and which carries no account field here.
            JSONObject invokeReturn = traces.get(0);
            assertEquals("function", invokeReturn.getString("module"));
            assertEquals("is_notification_open", invokeReturn.getString("event"));
            assertEquals(result, invokeReturn.getString("combo_result"));
            assertEquals(ROLE, invokeReturn.getString("combo_role"));
            JSONObject invoke = traces.get(1);
            assertEquals("no_such_call", invoke.getString("event"));
            assertEquals("{\"a\":1}", invoke.getString("combo_param"));
            assertEquals(7, invoke.getInt("combo_index"));
            JSONObject callback = traces.get(2);
            assertEquals("callback", callback.getString("module"));
            assertEquals(7, callback.getInt("combo_index"));
            assertEquals(-10, new JSONObject(callback.getString("combo_callback")).getInt("ret"));
            JSONObject notify = traces.get(3);
            assertEquals("notify", notify.getString("module"));
            assertEquals("logout", new JSONObject(notify.getString("combo_param")).getString("name"));
            assertFalse(notify.has("combo_account"));

            MHYCombo.INSTANCE.setGlobalAutoTest(true);
            ComboInternal.INSTANCE.invokeReturn("launch", "is_notification_open", "");
            ComboInternal.INSTANCE.invoke("launch", "no_such_call", "", 8);
            shadowOf(Looper.getMainLooper()).idle();
            InvokeNotify.INSTANCE.notify("logout", "bye");
            // A fixed wait, since no new request is expected; the count must stay at the earlier
            // four.
            Thread.sleep(500);
            assertEquals(4, traces(host.server).size());
        } finally {
            MHYCombo.INSTANCE.setGlobalAutoTest(false);
            SDKInternalTracer.INSTANCE.setGameRoleInfo(null);
            host.server.stop();
        }
    }
}
