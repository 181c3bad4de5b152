/*
 * Tests ComboLoginManager directly, without the string entry point. A channel login result, given
 * as JSON, is exchanged with the host's server for SDK user data, and that login is then used to
 * create an order. Each outcome of the login callback is written as a string into answers, so a
 * test checks the first entry. Setup starts the SDK for app 2 with the UA skip flag set. Teardown
 * calls logoutSuccess, so the next test starts without this test's login.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.landaren.combo.ua.UAModule;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.ComboRoutes;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.data.SDKData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComboLoginManagerTest {
    private ExampleHost host;
    /**
     * Callback outcomes in arrival order: "ok <open id>", "cancel" or "failed <error>".
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = ExampleHost.prepare().start(2, "example_cn", "zh-cn");
        // UAModule's skip flag is set to true before any test logs in.
        UAModule.INSTANCE.setSkipFlag(true);
    }

    @After
    public void tearDown() {
        ComboLoginManager.INSTANCE.logoutSuccess();
        host.server.stop();
    }

    private ComboLoginManager.IComboLoginCallback loginCallback() {
        return new ComboLoginManager.IComboLoginCallback() {
            @Override
            public void onSuccess(PlatformApiServer.LoginVerifyEntity verifyEntity) {
                answers.add("ok " + verifyEntity.getOpenId());
            }

            @Override
            public void onCanceled() {
                answers.add("cancel");
            }

            @Override
            public void onFailed(int error, String message) {
                answers.add("failed " + error);
            }
        };
    }

    /**
     * Builds the JSON a channel login hands over: the account uid, the given token, and both guest
     * and is_new_register set to false.
     */
    private JSONObject channelLogin(Accounts.Account account, String token) throws Exception {
        return new JSONObject().put("uid", account.uid).put("token", token).put("guest", false)
                .put("is_new_register", false);
    }

    @Test
    public void channelLoginMakesTheComboSessionAndAnOrder() throws Exception {
        Accounts accounts = Accounts.of(host.server);
        Accounts.Account account = accounts.create();
        account.mobile = "13800000001";
        // newSession issues a token that the server accepts for this account.
        ComboLoginManager.INSTANCE.login(channelLogin(account, accounts.newSession(account)), loginCallback());
        ExampleHost.settle();

        SDKData.UserData user = SDKData.getInstance().getUserData();
        assertNotNull(user);
        assertEquals("ok " + user.getOpenId(), answers.get(0));
        assertEquals(account.uid, user.getChannelUid());
        // The guest flag from the channel JSON is kept on the user data as Boolean.FALSE.
        assertEquals(Boolean.FALSE, user.getDataByKey("guest"));

        // One array slot holds the order id (or "failed <errno>") and one holds the amount, both
        // written from the callback.
        String[] order = new String[2];
        // The 0 passed first is not what comes back: the callback reports 600 for example.coin.60,
        // so the amount follows the server's answer.
        ComboLoginManager.INSTANCE.createOrderId(0, "example.coin.60", "CNY", "coins", "60 coins", "game-1",
                "", "Tier_1", "", null, new ComboLoginManager.ICreateOrderIdCallback() {
                    @Override
                    public void onSuccess(String realOrderId, Integer realAmount, String foreignSerial, String encodeOrder) {
                        order[0] = realOrderId;
                        order[1] = String.valueOf(realAmount);
                    }

                    @Override
                    public void onFailure(int errno, String message) {
                        order[0] = "failed " + errno;
                    }
                });
        ExampleHost.settle();
        // The order id the callback reported is looked up among the orders the server recorded.
        ComboRoutes.Order created = ComboRoutes.of(host.server).orders.get(order[0]);
        assertNotNull(created);
        assertEquals("600", order[1]);
        assertEquals(user.getOpenId(), created.openId);
        // Creating an order does not mark it paid, and the order belongs to the logged-in open id.
        assertFalse(created.paid);
    }

    @Test
    public void aTokenTheAccountServerDoesNotKnowFailsTheLogin() throws Exception {
        Accounts.Account account = Accounts.of(host.server).create();
        // The token passed here is one the server never issued.
        ComboLoginManager.INSTANCE.login(channelLogin(account, "not-a-session"), loginCallback());
        ExampleHost.settle();

        // The login fails with the server's CHANNEL_TOKEN_INVALID code, and no user data is
        // stored.
        assertEquals("failed " + ComboRoutes.CHANNEL_TOKEN_INVALID, answers.get(0));
        assertNull(SDKData.getInstance().getUserData());
    }
}
