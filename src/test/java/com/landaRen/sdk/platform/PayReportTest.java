/*
 * Sends two pay reports through MDKKibanaReport and reads them back from the batch report route of
 * the host's server. The account and role set on MDKConfig beforehand must show up in each entry's
 * account_info, and the message map is carried as a JSON string. tk_code and pay_platform_log
 * appear only in the final-callback entry. The request count is taken before sending, so each
 * await waits for exactly the new requests.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport;
import com.landaren.example.ExampleHost;
import com.landaren.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayReportTest {
    /**
     * Route the reports are posted to; each request body holds a batch array.
     */
    private static final String REPORT = "/common/report/batch";

    @Test
    public void payReportsCarryTheEventTheMessageAndTheAccount() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        Account account = new Account();
        account.setUid("1001");
        account.setType(Account.TYPE_ACCOUNT);
        account.setName("player");
        MDKConfig.getInstance().setCurrentAccount(account);
        GameConfig game = new GameConfig();
        // Server first, then role, matching role_server and role_id in the report.
        game.updateRoleInfo("server-1", "role-9");
        MDKConfig.getInstance().setGameConfig(game);
        Map<String, Object> msg = new HashMap<>();
        msg.put("order_no", "o-1");
        // getString coerces a number, so the check reads "600" whether msg keeps the amount as a
        // number or as text.
        msg.put("amount", 600);
        // Requests made since the host started are counted here, so the awaits below wait for one
        // and then two new ones.
        int before = host.server.requests(REPORT).size();

        // The code -1 and the flag false go with the shown-UI report, and its entry is later
        // checked to hold neither tk_code nor pay_platform_log.
        MDKKibanaReport.INSTANCE.payModuleKibanaReport(MDKKibanaReport.PAY_SHOW_UI, msg, -1, false);
        MDKKibanaReport.INSTANCE.payModuleKibanaReport(MDKKibanaReport.PAY_FINAL_CALLBACK, msg, 0, true);

        // Waits up to 5000 ms for the count to reach before + 1; a null request fails in entry.
        JSONObject shown = entry(host.server.await(REPORT, before + 1, 5000));
        assertEquals("pay", shown.getString("module"));
        assertEquals("pay_show_ui", shown.getString("event_name"));
        assertEquals("o-1", new JSONObject(shown.getString("msg")).getString("order_no"));
        assertEquals("600", new JSONObject(shown.getString("msg")).getString("amount"));
        JSONObject info = new JSONObject(shown.getString("account_info"));
        assertEquals("1001", info.getString("account_id"));
        assertEquals(Account.TYPE_ACCOUNT, info.getInt("account_type"));
        assertEquals("player", info.getString("account_name"));
        assertEquals("role-9", info.getString("role_id"));
        assertEquals("server-1", info.getString("role_server"));
        assertFalse(shown.has("tk_code") || shown.has("pay_platform_log"));

        JSONObject last = entry(host.server.await(REPORT, before + 2, 5000));
        assertEquals("pay_final_callback", last.getString("event_name"));
        assertEquals(0, last.getInt("tk_code"));
        assertEquals(true, last.getBoolean("pay_platform_log"));
        host.server.stop();
    }

    /**
     * Only the first batch item is read, so each report is expected in its own request.
     */
    private static JSONObject entry(ServerStandIn.Request request) throws Exception {
        assertNotNull(request);
        return request.json().getJSONArray("batch").getJSONObject(0);
    }
}
