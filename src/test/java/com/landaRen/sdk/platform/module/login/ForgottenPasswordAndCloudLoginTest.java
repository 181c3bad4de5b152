/*
 * Two login tests; each starts its own host with LoginSteps.start and stops its server at the end.
 * The first opens the forgotten-password page from the account login screen and submits it. It
 * then checks that the account's name fills the account screen's first input and that the server
 * account now has a password. The second logs in through cloudGameLogin and collects the
 * callback's result in a CopyOnWriteArrayList. It then checks that the game's next login is
 * answered with the same combo token and no new login request, and that after a role switch a new
 * login answers again.
 */
package com.landaRen.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaren.combo.MHYCombo;
import com.landaren.combo.interf.IAccountModule;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.LoginRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordAndCloudLoginTest {
    /** Forgotten password: the page's answer fills the account into the account login screen. */
    @Test
    public void theForgottenPasswordPageFillsTheAccountIn() throws Exception {
        ExampleHost host = LoginSteps.start();
        // The server account starts without a password; submitting the page gives it one.
        Accounts.of(host.server).create().name = "bob";
        LoginSteps.call("login", "{}", 1);
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.AccountLoginButton", new JSONObject());
        Activity account = ExampleHost.showStartedScreens();
        ExampleHost.press("Login.AccountLogin", "Login.AccountLogin.ForgetPasswordButton", new JSONObject());
        Activity page = ExampleHost.showStartedScreens();
        ExampleHost.submitPage(page, Map.of("account", "bob", "password", "newsecret1"));
        ExampleHost.settle();

        assertTrue(page.isFinishing());
        // The name goes into the first input of the account screen opened before the page.
        assertEquals("bob", ExampleHost.views(account, InputLayout.class).get(0).getText());
        assertTrue(Accounts.of(host.server).byLoginName("bob").hasPassword);
        host.server.stop();
    }

    /** Cloud-game login: after it, the game's login is answered at once from the same session. */
    @Test
    public void afterACloudGameLoginTheGamesLoginIsAnsweredWithoutAScreen() throws Exception {
        ExampleHost host = LoginSteps.start();
        // The callback may run on another thread, so the results go into a list that is safe to
        // append to across threads.
        List<String> tokens = new CopyOnWriteArrayList<>();
        MHYCombo.INSTANCE.accountModule().cloudGameLogin(new IAccountModule.ILoginCallback() {
            @Override
            public void onSuccess(String reason, IAccountModule.ComboLoginResponseEntity data) {
                tokens.add(data.getComboToken());
            }

            @Override
            public void onFailed(int errno, Exception reason) {
                tokens.add("failed " + errno);
            }

            @Override
            public void onCancel() {
                tokens.add("cancel");
            }
        });
        ExampleHost.settle();
        LoginSteps.phoneLogin(host, ExampleHost.showStartedScreens(), "13800000051");
        // Exactly one callback result arrived.
        assertEquals(1, tokens.size());
        // Counts the login requests on both routes so it can be compared after the game's login.
        int logins = host.server.requests(LoginRoutes.LOGIN_MOBILE).size() + host.server.requests(LoginRoutes.VERIFY).size();

        // Null means the call started no screen.
        assertNull(LoginSteps.call("login", "{}", 1));
        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        assertEquals(tokens.get(0), LoginSteps.data(1).getString("combo_token"));
        // The count is unchanged, so the game's login sent no new login request.
        assertEquals(logins, host.server.requests(LoginRoutes.LOGIN_MOBILE).size() + host.server.requests(LoginRoutes.VERIFY).size());

        // A role switch ends the session; the next login starts a new one.
        assertNull(LoginSteps.call("switch_role", "{}", 2));
        // After the switch, the login call again starts no screen and still answers with ret 0.
        assertNull(LoginSteps.call("login", "{}", 3));
        assertEquals(0, ExampleHost.answer(3).getInt("ret"));
        host.server.stop();
    }
}
