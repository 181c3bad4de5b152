package com.landaRen.sdk.platform.module.bind;

import static com.landaren.example.ExampleHost.answer;
import static com.landaren.example.ExampleHost.press;
import static com.landaren.example.ExampleHost.settle;
import static com.landaren.example.ExampleHost.showStartedScreens;
import static com.landaren.example.ExampleHost.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.BindRoutes;
import com.landaren.standin.LoginRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Binds during and around a login: the human check, the safe phone, the e-mail check, TapTap, the tips. */
@RunWith(RobolectricTestRunner.class)
public class LoginBindTest {
    private ExampleHost host;
    private Accounts accounts;

    @Before
    public void start() throws Exception {
        host = startLogin();
        accounts = Accounts.of(host.server);
        showStartedScreens();
    }

    /** The game started on a new device: `account init`, then `account login`, whose screen is to show. */
    static ExampleHost startLogin() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        ExampleHost.forgetSavedAccounts();
        ComboInternal.INSTANCE.invoke("account", "init", "{}", 0);
        settle();
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 1);
        settle();
        return host;
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** A password login from the account screen; returns the next screen the SDK opened. */
    private Activity passwordLogin(String name) throws Exception {
        Accounts.Account account = accounts.byLoginName(name);
        if (account == null) {
            account = accounts.create();
            account.name = name;
        }
        account.hasPassword = true;
        press("Login.PhoneLogin", "Login.PhoneLogin.AccountLoginButton", new JSONObject());
        showStartedScreens();
        press("Login.AccountLogin", "Login.AccountLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        press("Login.AccountLogin", "Login.AccountLogin.EnterGameButton",
                new JSONObject().put("account", name).put("password", "secret1"));
        settle();
        return showStartedScreens();
    }

    /** The user agreement asked once after the combo session: accepted. */
    private static void acceptAgreement() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /** Binds a safe phone on its screen: an empty code once, then the code sent. */
    private void bindSafePhone(Activity screen, String mobile) throws Exception {
        List<InputLayout> inputs = views(screen, InputLayout.class);
        inputs.get(0).setText(mobile);
        inputs.get(1).tvCode.performClick();
        settle();
        views(screen, MainStyleButton.class).get(0).performClick();
        settle();
        assertEquals(MDKTools.getString("captcha_empty"), ShadowToast.getTextOfLatestToast());
        inputs.get(1).setText(accounts.lastCode(BindRoutes.ACTION_SAFE_MOBILE, mobile));
        views(screen, MainStyleButton.class).get(0).performClick();
        settle();
        acceptAgreement();
    }

    /** The fourth code request in a minute for one phone shows the captcha; solving it sends the request. */
    @Test
    public void theFourthCodeRequestAsksForTheCaptcha() throws Exception {
        JSONObject phone = new JSONObject().put("phone", "13800000031");
        for (int i = 0; i < 3; i++) {
            press("Login.PhoneLogin", "Login.PhoneLogin.GetCaptchaButton", phone);
            settle();
        }
        ShadowDialog.reset();
        press("Login.PhoneLogin", "Login.PhoneLogin.GetCaptchaButton", phone);
        settle();
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        assertEquals(3, host.server.requests(LoginRoutes.LOGIN_CAPTCHA).size());

        views(captcha.getWindow().getDecorView(), Button.class).get(0).performClick();
        settle();
        assertEquals(4, host.server.requests(LoginRoutes.LOGIN_CAPTCHA).size());
    }

    /** A login the server marks as needing a safe phone: the phone is bound, and the login reaches the game. */
    @Test
    public void aLoginNeedingASafePhoneBindsItThenLogsIn() throws Exception {
        Accounts.Account alice = accounts.create();
        alice.name = "alice";
        alice.safeMobileRequired = true;
        bindSafePhone(passwordLogin("alice"), "13800000021");

        assertEquals("13800000021", alice.safeMobile);
        assertEquals(0, answer(1).getInt("ret"));
        assertEquals(alice.uid, MDKConfig.getInstance().getCurrentAccount().getUid());
    }

    /** With an e-mail on the account, its code is checked first (a wrong code once), then the safe phone. */
    @Test
    public void aLoginWithAnEmailChecksItBeforeTheSafePhone() throws Exception {
        Accounts.Account bob = accounts.create();
        bob.name = "bob";
        bob.email = "bob@example.com";
        bob.safeMobileRequired = true;
        Activity verify = passwordLogin("bob");
        InputLayout code = views(verify, InputLayout.class).get(0);
        code.tvCode.performClick();
        settle();
        String sent = accounts.lastCode(BindRoutes.ACTION_SAFE_MOBILE, bob.email);
        code.setText(sent.equals("000000") ? "111111" : "000000");
        views(verify, MainStyleButton.class).get(0).performClick();
        settle();
        assertFalse(verify.isFinishing());
        code.setText(sent);
        views(verify, MainStyleButton.class).get(0).performClick();
        settle();
        assertTrue(verify.isFinishing());

        bindSafePhone(showStartedScreens(), "13800000022");
        assertEquals("13800000022", bob.safeMobile);
        assertEquals(0, answer(1).getInt("ret"));
    }

    /** BindManager.bindTaptap: an empty name once, then a name and password bind the TapTap user to that account. */
    @Test
    public void bindTaptapBindsTheTapTapUserToTheAccount() throws Exception {
        Accounts.TapTapUser user = accounts.addTapTapUser("kid-1", "mac-1", "Tap", null);
        Accounts.Account carol = accounts.create();
        carol.name = "carol";
        carol.hasPassword = true;

        BindManager.Companion.getInstance().bindTaptap("mac-1", "kid-1");
        Activity screen = showStartedScreens();
        views(screen, MainStyleButton.class).get(0).performClick();
        settle();
        assertEquals(MDKTools.getString("username_empty"), ShadowToast.getTextOfLatestToast());
        assertNull(user.uid);
        List<InputLayout> inputs = views(screen, InputLayout.class);
        inputs.get(0).setText("carol");
        inputs.get(1).setText("secret1");
        views(screen, MainStyleButton.class).get(0).performClick();
        settle();

        assertEquals(carol.uid, user.uid);
        assertEquals(carol.uid, MDKConfig.getInstance().getCurrentAccount().getUid());
    }

    /** The login-success tips name the account that logged in. */
    @Test
    public void theLoginSuccessTipsNameTheAccount() throws Exception {
        passwordLogin("dave");
        acceptAgreement();
        assertEquals(0, answer(1).getInt("ret"));
        String tip = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").elementsManager()
                .getElement("Login.SuccessTip.Tip").getText();
        assertEquals(String.format(MDKTools.getString("tips_enter_game"), "dave"), tip);
    }
}
