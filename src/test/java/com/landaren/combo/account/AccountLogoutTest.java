package com.landaren.combo.account;

import static com.landaren.example.ExampleHost.answer;
import static com.landaren.example.ExampleHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.ComboRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {
    private ExampleHost host;
    private ComboRoutes combo;

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        forgetSavedAccounts();
        // Its sessions collection shows whether a logout ended the server-side combo session.
        combo = ComboRoutes.of(host.server);
        invoke("init", "{}", 0);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** A test starts as on a new device: no saved account, and (a singleton) no current one. */
    static void forgetSavedAccounts() {
        ExampleHost.forgetSavedAccounts();
        MDKConfig.getInstance().clearCurrentAccount();
    }

    /**
     * Static so other account tests can import it. The settle after each call lets the answer or
     * screen it causes appear before the caller checks.
     */
    static void invoke(String function, String params, int index) throws Exception {
        ComboInternal.INSTANCE.invoke("account", function, params, index);
        ExampleHost.settle();
    }

    /**
     * The game hands over an account the player had (set_account with a live token of it), then
     * logs in: the data of the game's answer.
     */
    static JSONObject logIn(ExampleHost host, Accounts.Account account, int index) throws Exception {
        // newSession gives a token the server accepts. The uid is passed as both uid and account,
        // and index -1 asks for no answer to set_account.
        String token = Accounts.of(host.server).newSession(account);
        invoke("set_account", new JSONObject().put("uid", account.uid).put("token", token)
                .put("account", account.uid).toString(), -1);
        return login(index);
    }

    /** The game's login, which must need no login screen; the user agreement is accepted when asked. */
    static JSONObject login(int index) throws Exception {
        ComboInternal.INSTANCE.invoke("account", "login", "{}", index);
        // Up to five rounds, each settling, showing started screens and accepting a showing
        // agreement dialog. The loop stops as soon as the answer for this index exists; with no
        // answer after five rounds the test fails on the next line.
        for (int i = 0; i < 5 && answer(index) == null; i++) {
            ExampleHost.settle();
            ExampleHost.showStartedScreens();
            AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
            if (agreement != null && agreement.isShowing()) {
                agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // ret must be 0; data is a JSON string parsed into the returned object.
        assertEquals(0, answer(index).getInt("ret"));
        return new JSONObject(answer(index).getString("data"));
    }

    @Test
    public void logoutCancelKeepsTheSessionAndConfirmEndsIt() throws Exception {
        logIn(host, Accounts.of(host.server).create(), 1);

        invoke("logout", "", 2);
        // The left button cancels, so logout answers -105 and the one server session stays. The
        // right button then confirms, answers 0 and removes it.
        press("Common.Confirm", "Common.Confirm.LeftButton", new JSONObject());
        assertEquals(-105, answer(2).getInt("ret"));
        assertEquals(1, combo.sessions.size());

        invoke("logout", "", 3);
        press("Common.Confirm", "Common.Confirm.RightButton", new JSONObject());
        ExampleHost.settle();
        assertEquals(0, answer(3).getInt("ret"));
        assertTrue(combo.sessions.isEmpty());
    }

    @Test
    public void logoutWithoutConfirmEndsTheSession() throws Exception {
        logIn(host, Accounts.of(host.server).create(), 1);
        // This variant shows no dialog, so no press comes before its answer of 0.
        invoke("logout_without_confirm", "", 2);
        ExampleHost.settle();
        assertEquals(0, answer(2).getInt("ret"));
        assertTrue(combo.sessions.isEmpty());
    }

    /** A role switch ends the combo session but keeps the account: the next login asks nothing. */
    @Test
    public void switchRoleEndsTheSessionAndTheNextLoginIsSilent() throws Exception {
        Accounts.Account account = Accounts.of(host.server).create();
        String openId = logIn(host, account, 1).getString("open_id");
        // switch_role answers 0 and ends the combo session. The next login, with no new
        // set_account, gets the same uid and open id and opens exactly one new session.
        invoke("switch_role", "", 2);
        ExampleHost.settle();
        assertEquals(0, answer(2).getInt("ret"));
        assertTrue(combo.sessions.isEmpty());

        JSONObject again = login(3);
        assertEquals(account.uid, again.getString("uid"));
        assertEquals(openId, again.getString("open_id"));
        assertEquals(1, combo.sessions.size());
    }

    /** The login's reminders count play time from entering the game; a logout stops them. */
    @Test
    public void playTimeRemindersFollowEnterGameUntilLogout() throws Exception {
        combo.fatigueMinutes.addAll(List.of(1, 3));
        logIn(host, Accounts.of(host.server).create(), 1);
        invoke("enter_game", "{\"role_id\":\"1001\",\"server_id\":\"cn_gf01\"}", 2);
        int before = ShadowToast.shownToastCount();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(String.format(MultiLangManager.INSTANCE.getString("combo_fatigue_remind"), 1),
                ShadowToast.getTextOfLatestToast());

        // After the logout, three more minutes of looper time, past the 3-minute reminder, add no
        // toast.
        invoke("logout_without_confirm", "", 3);
        int afterLogout = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(afterLogout, ShadowToast.shownToastCount());
    }
}
