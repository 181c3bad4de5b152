/*
 * Exercises the device check of AccountVerifyModel. preGrant sends a code to the account's bound
 * phone, grant trades that code for a game token the server holds as a session, and an autoLogin
 * with that token no longer asks for the check. The await helper runs each Observable to its value
 * or error, so the steps run in this order.
 */
package com.landaRen.sdk.platform.module.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.GrantEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.PreGrantEntity;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.BindRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class AccountVerifyModelTest {
    /**
     * Shared by every await call and cleared at its start; concurrent because the subscriber may
     * run on another thread.
     */
    private final Map<String, Object> results = new ConcurrentHashMap<>();

    /** The device check: the code goes to the bound phone, and a right one trusts the device for later logins. */
    @Test
    public void deviceCheckTrustsTheDevice() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig.getInstance().setEnv();
        Accounts accounts = Accounts.of(host.server);
        Accounts.Account account = accounts.create();
        account.mobile = "13800000001";
        account.deviceGrantRequired = true;
        account.deviceGrantTicket = "login-ticket";
        AccountVerifyModel model = new AccountVerifyModel();

        // The ticket matches the deviceGrantTicket set on the account.
        PreGrantEntity preGrant = await(model.preGrant("device-1", "Way_BindMobile", "login-ticket", "id=1"));
        // The code sent for the preGrant is read back from the server for the bound mobile.
        String code = accounts.lastCode(BindRoutes.CODE_DEVICE_GRANT, account.mobile);
        GrantEntity grant = await(model.grant(preGrant.getTicket(), code));

        assertTrue(accounts.isSession(account.uid, grant.getGameToken()));
        PhoneLoginEntity login = await(AccountService.INSTANCE.autoLogin(Map.of("uid", account.uid, "token", grant.getGameToken())));
        assertFalse(login.isDeviceGrantRequired());
        host.server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T await(Observable<T> observable) throws Exception {
        results.clear();
        observable.subscribe(t -> results.put("answer", t), e -> results.put("answer", e));
        // At most 5 settle rounds; if nothing arrives, answer is null and await returns null.
        for (int i = 0; i < 5 && results.isEmpty(); i++) {
            ExampleHost.settle();
        }
        Object answer = results.get("answer");
        // An error from the Observable fails the test, with the error as its cause.
        if (answer instanceof Throwable) {
            throw new AssertionError((Throwable) answer);
        }
        return (T) answer;
    }
}
