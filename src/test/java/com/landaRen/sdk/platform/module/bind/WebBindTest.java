/*
 * Checks that the game's web-page binds answer the game after a phone login. start logs in with
 * PHONE: it ticks the agreement, asks for a code, reads the code back from the server, types it,
 * presses enter game, accepts any agreement dialog, and expects ret 0 at index 1. webBind invokes
 * an account function under a new index, submits the form on the page that opens, asserts ret 0
 * and returns the answer's data. Indexes rise with each call in a test, so every answer is read
 * from its own slot.
 */
package com.landaRen.sdk.platform.module.bind;

import static com.landaren.example.ExampleHost.answer;
import static com.landaren.example.ExampleHost.press;
import static com.landaren.example.ExampleHost.settle;
import static com.landaren.example.ExampleHost.showStartedScreens;
import static com.landaren.example.ExampleHost.submitPage;
import static com.landaren.example.ExampleHost.text;
import static com.landaren.example.ExampleHost.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.LoginRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** The game's web binds after a phone login: the page's answer reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class WebBindTest {
    /**
     * The phone the setup logs in with; the binds below use other numbers.
     */
    private static final String PHONE = "13800000041";
    private ExampleHost host;
    private Accounts accounts;

    @Before
    public void start() throws Exception {
        host = LoginBindTest.startLogin();
        accounts = Accounts.of(host.server);
        Activity login = showStartedScreens();
        press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        List<InputLayout> inputs = views(login, InputLayout.class);
        inputs.get(0).setText(PHONE);
        inputs.get(1).tvCode.performClick();
        settle();
        // The code is taken from the server's record for this phone.
        inputs.get(1).setText(accounts.lastCode(LoginRoutes.CODE_LOGIN, PHONE));
        text(login, MDKTools.getString("enter_game")).performClick();
        settle();
        acceptAgreement();
        assertEquals(0, answer(1).getInt("ret"));
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Clicks only when the latest dialog exists and is showing, so calling it when no agreement
     * came up does nothing.
     */
    private static void acceptAgreement() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /** The game's call opens its page; the page's form is sent; returns what the game got. */
    private static String webBind(int index, String function, Map<String, String> form) throws Exception {
        ComboInternal.INSTANCE.invoke("account", function, "{}", index);
        settle();
        submitPage(showStartedScreens(), form);
        settle();
        JSONObject answer = answer(index);
        assertEquals(0, answer.getInt("ret"));
        // optString yields "" when the answer has no data.
        return answer.optString("data");
    }

    /** bind_mobile (a bad number refused by the page once), bind_email, bind_real_name, verify_email. */
    @Test
    public void eachWebBindAnswersTheGame() throws Exception {
        ComboInternal.INSTANCE.invoke("account", "bind_mobile", "{}", 2);
        settle();
        Activity page = showStartedScreens();
        // submitPage returns the page's text; the five-digit number gets the format-error message
        // and no answer.
        assertTrue(submitPage(page, Map.of("mobile", "12345")).contains("格式错误"));
        settle();
        assertNull(answer(2));
        submitPage(page, Map.of("mobile", "13800000042"));
        settle();
        // The answer masks the middle digits: 13800000042 becomes 138****0042.
        assertEquals("138****0042", answer(2).optString("data"));

        assertEquals("a@example.com", webBind(3, "bind_email", Map.of("email", "a@example.com")));
        // The expected value comes from Accounts.maskIdentityCard rather than from a literal.
        assertEquals(Accounts.maskIdentityCard("11010519491231002X"),
                webBind(4, "bind_real_name", Map.of("name", "张三", "identity_card", "11010519491231002X")));
        // The verify page answers with the e-mail it verified.
        assertEquals("a@example.com", webBind(5, "verify_email", Map.of()));
        // The e-mail bound at index 3 is now marked verified on the server.
        assertTrue(accounts.byEmail("a@example.com").emailVerified);
    }

    /** After a logout and a new login of the saved account, bind_mobile answers the game again. */
    @Test
    public void bindMobileAnswersAfterALogoutAndANewLogin() throws Exception {
        ComboInternal.INSTANCE.invoke("account", "logout", "{}", 2);
        settle();
        // The logout asks for confirmation, and its right button confirms.
        press("Common.Confirm", "Common.Confirm.RightButton", new JSONObject());
        settle();
        assertEquals(0, answer(2).getInt("ret"));
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 3);
        settle();
        // The first main button on the login screen logs in the saved account again.
        views(showStartedScreens(), MainStyleButton.class).get(0).performClick();
        settle();
        acceptAgreement();
        assertEquals(0, answer(3).getInt("ret"));

        // A bind after the new login still answers the game: 13800000043 becomes 138****0043.
        assertEquals("138****0043", webBind(4, "bind_mobile", Map.of("mobile", "13800000043")));
    }
}
