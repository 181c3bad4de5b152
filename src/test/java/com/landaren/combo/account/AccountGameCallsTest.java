/*
 * Tests the account module's calls as a game makes them. Each test starts with no saved or current
 * account and an account init at index 0, and reuses the logout test's helpers: invoke settles
 * after each call, and logIn hands over a live session and logs in without a screen. report scans
 * every attribution batch and keeps the last entry whose event matches, so a repeated call's
 * latest report wins.
 */
package com.landaren.combo.account;

import static com.landaren.combo.account.AccountLogoutTest.forgetSavedAccounts;
import static com.landaren.combo.account.AccountLogoutTest.invoke;
import static com.landaren.combo.account.AccountLogoutTest.logIn;
import static com.landaren.example.ExampleHost.answer;
import static com.landaren.example.ExampleHost.press;
import static org.junit.Assert.assertEquals;

import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.AttributionRoutes;
import com.landaren.standin.ComboRoutes;
import com.landaren.standin.LoginRoutes;
import com.landaren.standin.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountGameCallsTest {
    private ExampleHost host;

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        // Cleared before init so init finds no account left over from another test.
        forgetSavedAccounts();
        invoke("init", "{}", 0);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * These queries take no parameters and return plain strings such as "true", "false" or JSON
     * text.
     */
    private static String query(String function) {
        return ComboInternal.INSTANCE.invokeReturn("account", function, "");
    }

    /** The last report of a game's call to this function. */
    private JSONObject report(String function) throws Exception {
        JSONObject found = null;
        for (ServerStandIn.Request request : host.server.requests(AttributionRoutes.REPORT)) {
            JSONArray batch = request.json().getJSONArray("batch");
            for (int i = 0; i < batch.length(); i++) {
                // optString gives an empty string for entries without an event, so those never
                // match a function name.
                if (function.equals(batch.getJSONObject(i).optString("event"))) {
                    found = batch.getJSONObject(i);
                }
            }
        }
        return found;
    }

    /**
     * create_role and set_server_id (an empty one ignored) give the role an order is made for;
     * after enter_game every call's report carries the role the game entered with.
     */
    @Test
    public void roleCallsReachTheServersReportsWithTheGamesValues() throws Exception {
        logIn(host, Accounts.of(host.server).create(), 1);
        invoke("create_role", "{\"role_id\":\"1001\",\"server_id\":\"cn_gf01\"}", -1);
        invoke("set_server_id", "cn_qd01", -1);
        invoke("set_server_id", "", -1);
        invoke("pay", "{\"product_id\":\"example.coin.60\",\"price_tier\":\"Tier_1\",\"order_id\":\"g-1\"}", 2);
        JSONObject order = ComboRoutes.of(host.server).orders.values().iterator().next().request;
        // The order carries create_role's role id and the last non-empty server id. cn_gf01 is
        // replaced by cn_qd01, and the empty set_server_id changes nothing, giving "1001 cn_qd01".
        assertEquals("1001 cn_qd01", order.getString("role_id") + " " + order.getString("server_id"));

        String role = "{\"role_id\":\"1001\",\"server_id\":\"cn_qd01\"}";
        // After enter_game, a later call's report carries the entered role JSON as combo_role. The
        // settle lets level_up's report go out before it is read.
        invoke("enter_game", role, 3);
        assertEquals(0, answer(3).getInt("ret"));
        invoke("level_up", "{\"role_level\":\"12\"}", -1);
        ExampleHost.settle();
        assertEquals(role, report("level_up").getString("combo_role"));
    }

    /** set_account keeps the account the game had; the next login takes it without a screen. */
    @Test
    public void setAccountIsTheAccountTheNextLoginTakes() throws Exception {
        Accounts.Account account = Accounts.of(host.server).create();
        // Both the login's uid and the uid the server verified equal the handed-over account, so
        // no other account was used.
        JSONObject login = logIn(host, account, 1);
        assertEquals(account.uid, login.getString("uid"));
        assertEquals(account.uid, host.server.await(LoginRoutes.VERIFY, 1, 5000).json().getString("uid"));
    }

    @Test
    public void productListsByCurrencyAndPriceTiers() throws Exception {
        // CNY lists two products, the first being example.coin.300 at price 3000. USD has none and
        // comes back as "[]", and CNY has three price tiers.
        invoke("get_product_list", "{\"currency\":\"CNY\"}", 1);
        JSONArray cny = new JSONArray(answer(1).getString("data"));
        assertEquals("example.coin.300 3000", cny.getJSONObject(0).getString("product_id") + " " + cny.getJSONObject(0).getInt("price"));
        assertEquals(2, cny.length());
        invoke("get_product_list", "{\"currency\":\"USD\"}", 2);
        assertEquals("[]", answer(2).getString("data"));
        invoke("get_price_tier", "{\"currency\":\"CNY\"}", 3);
        assertEquals(3, new JSONArray(answer(3).getString("data")).length());
    }

    @Test
    public void productListV2WhenTheRemoteConfigTurnsItOn() throws Exception {
        host.server.comboConfig.put("product_list_v2", true);
        ConfigCenter.INSTANCE.fetchProdConfig();
        ExampleHost.settle();
        invoke("get_product_list", "{\"currency\":\"CNY\"}", 1);
        assertEquals("Tier_2", new JSONArray(answer(1).getString("data")).getJSONObject(0).getString("price_tier"));
    }

    @Test
    public void exitCancelAndConfirm() throws Exception {
        // In the exit confirm, the left button cancels with -102 and the right button confirms
        // with 0.
        invoke("exit", "", 1);
        press("Common.Confirm", "Common.Confirm.LeftButton", new JSONObject());
        assertEquals(-102, answer(1).getInt("ret"));
        invoke("exit", "", 2);
        press("Common.Confirm", "Common.Confirm.RightButton", new JSONObject());
        assertEquals(0, answer(2).getInt("ret"));
    }

    @Test
    public void accountQueriesBeforeAndAfterALogin() throws Exception {
        // Before any login both flags are false, and the masked name and the bind state's mobile
        // are empty.
        assertEquals("false false", query("is_account_bind_mobile") + " " + query("is_account_real_name"));
        assertEquals("", query("get_asterisk_name"));
        assertEquals("", new JSONObject(query("get_bind_state")).getString("mobile"));

        Accounts.Account account = Accounts.of(host.server).create();
        account.mobile = "13800001234";
        account.realName = "张三";
        account.identityCard = "110101199001011234";
        logIn(host, account, 1);
        assertEquals("true true", query("is_account_bind_mobile") + " " + query("is_account_real_name"));
        assertEquals(Accounts.maskMobile(account.mobile), query("get_asterisk_name"));
        JSONObject state = new JSONObject(query("get_bind_state"));
        assertEquals(Accounts.maskMobile(account.mobile), state.getString("mobile"));
        assertEquals(Accounts.maskIdentityCard(account.identityCard), state.getString("idcard"));
    }
}
