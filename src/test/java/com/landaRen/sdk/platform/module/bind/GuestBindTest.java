/*
 * Drives the guest login and the guest's binds through the SDK's screens and the game's calls.
 * start reuses LoginBindTest.startLogin, ticks the agreement box and presses guest login, so every
 * test begins at the guest alert. confirmGuest finishes the guest login and returns the guest's
 * uid. The bind tests then check that this uid is no longer a guest and that the current account
 * is the one bound to. Each game call has its own index: 1 is the login invoked in startLogin and
 * 2 the bind, and answer(index) reads the reply for that index.
 */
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
import android.content.DialogInterface;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.config.MDKConfig;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The guest's binds and the guest alert, from the game's calls and the screens. */
@RunWith(RobolectricTestRunner.class)
public class GuestBindTest {
    private ExampleHost host;
    private Accounts accounts;

    @Before
    public void start() throws Exception {
        host = LoginBindTest.startLogin();
        accounts = Accounts.of(host.server);
        showStartedScreens();
        press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        press("Login.PhoneLogin", "Login.PhoneLogin.GuestLoginButton", new JSONObject());
        settle();
        // Shows the screens that the guest button started.
        showStartedScreens();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** The guest alert's confirm logs in as the device's guest (the game's login answers ret 0). */
    private String confirmGuest() throws Exception {
        press("Common.Alert", "Common.Alert.ConfirmButton", new JSONObject());
        settle();
        // The alert's confirm leads on to a platform AlertDialog, and its positive button
        // completes the guest login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Index 1 is the login call made by startLogin, so ret 0 here means the guest login
        // answered the game.
        assertEquals(0, answer(1).getInt("ret"));
        return MDKConfig.getInstance().getCurrentAccount().getUid();
    }

    /** Closing the guest alert before a guest login logs nobody in. */
    @Test
    public void closingTheGuestAlertLogsNobodyIn() throws Exception {
        press("Common.Alert", "Common.Alert.CloseButton", new JSONObject());
        settle();
        // No answer and no guest-login request: closing the alert sends nothing to the server.
        assertNull(answer(1));
        assertTrue(host.server.requests(LoginRoutes.GUEST_LOGIN).isEmpty());
    }

    /** `account bind`: a wrong code once, then the right one binds the guest to the phone's account. */
    @Test
    public void accountBindBindsTheGuestToThePhone() throws Exception {
        String guest = confirmGuest();
        // Index 2 keeps the bind's answer apart from the login's answer at index 1.
        ComboInternal.INSTANCE.invoke("account", "bind", "{}", 2);
        settle();
        Activity screen = showStartedScreens();
        List<InputLayout> inputs = views(screen, InputLayout.class);
        // The first input holds the phone; the second holds the code, and its tvCode button asks
        // the server to send one.
        inputs.get(0).setText("13800000011");
        inputs.get(1).tvCode.performClick();
        settle();
        // The code is read back from the server's record for this phone rather than guessed.
        String code = accounts.lastCode(LoginRoutes.CODE_LOGIN, "13800000011");
        // A wrong code that can never equal the real one: 111111 when the server sent 000000,
        // otherwise 000000.
        inputs.get(1).setText(code.equals("000000") ? "111111" : "000000");
        views(screen, MainStyleButton.class).get(0).performClick();
        settle();
        // The wrong code gives no answer and leaves the screen open.
        assertNull(answer(2));
        assertFalse(screen.isFinishing());

        inputs.get(1).setText(code);
        views(screen, MainStyleButton.class).get(0).performClick();
        settle();
        // After the bind a further screen starts; its first main button is pressed, and the
        // finished screens are closed before settling so the answer arrives.
        views(showStartedScreens(), MainStyleButton.class).get(0).performClick();
        ExampleHost.closeFinishedScreens();
        settle();
        assertEquals(0, answer(2).getInt("ret"));
        Accounts.Account phone = accounts.byMobile("13800000011");
        // The guest's uid no longer counts as a guest, and the current account is the phone's
        // account.
        assertFalse(accounts.isGuest(guest));
        assertEquals(phone.uid, MDKConfig.getInstance().getCurrentAccount().getUid());
    }

    /**
     * BindManager.bindEmail: an empty e-mail and a short password are refused on their screens;
     * then the guest is bound to the existing account of that e-mail and password.
     */
    @Test
    public void bindEmailBindsTheGuestToAnExistingAccount() throws Exception {
        String guest = confirmGuest();
        // An existing server account with an e-mail and a password that the guest will be bound
        // to.
        Accounts.Account kiana = accounts.create();
        kiana.email = "kiana@example.com";
        kiana.hasPassword = true;
        kiana.realName = "张三";
        kiana.identityCard = "11010519491231002X";

        BindManager.Companion.getInstance().bindEmail();
        Activity email = showStartedScreens();
        // Pressing with the e-mail still empty is refused with the email_empty toast.
        views(email, MainStyleButton.class).get(0).performClick();
        settle();
        assertEquals(MDKTools.getString("email_empty"), ShadowToast.getTextOfLatestToast());
        views(email, InputLayout.class).get(0).setText(kiana.email);
        // With the e-mail filled in, the press moves on to the password screen.
        views(email, MainStyleButton.class).get(0).performClick();
        Activity password = showStartedScreens();
        // "abc" is refused with invaild_password, while "secret1" below is accepted.
        views(password, InputLayout.class).get(0).setText("abc");
        views(password, MainStyleButton.class).get(0).performClick();
        settle();
        assertEquals(MDKTools.getString("invaild_password"), ShadowToast.getTextOfLatestToast());
        views(password, InputLayout.class).get(0).setText("secret1");
        views(password, MainStyleButton.class).get(0).performClick();
        settle();

        assertTrue(password.isFinishing());
        assertFalse(accounts.isGuest(guest));
        assertEquals(kiana.uid, MDKConfig.getInstance().getCurrentAccount().getUid());
    }
}
