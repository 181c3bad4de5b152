/*
 * Covers logins that reuse accounts already known to the device. In these logins, a game login
 * call either starts the NewAutoLoginActivity screen and is answered without input, or opens a
 * screen where the player picks, deletes or re-enters an account. Saved accounts come from
 * DBManager records: the saved helper pairs each record with a server account and a live session.
 * The row helper finds an entry in the picker's popup list by the name it shows. set_account and a
 * TapTap token are the other sources of a remembered account.
 */
package com.landaRen.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.SelectView;
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.LoginRoutes;
import com.taptap.sdk.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountLoginTest {
    /**
     * Compared with the "model" of started screens, read through LoginSteps.model.
     */
    private static final String AUTO = NewAutoLoginActivity.class.getName();

    /** The saved account logs in silently after a login, and again after a logout and a login from the picker. */
    @Test
    public void aSavedAccountLogsInSilentlyAgainAfterALogoutAndANewLogin() throws Exception {
        ExampleHost host = LoginSteps.start();
        // The phone login answers call 1 and leaves the account saved on the device.
        LoginSteps.phoneLogin(host, LoginSteps.call("login", "{}", 1), "13800000021");
        // The next login call starts the auto-login screen and is answered with ret 0 with no
        // input.
        assertEquals(AUTO, LoginSteps.model(LoginSteps.call("login", "{}", 2)));
        assertEquals(0, ExampleHost.answer(2).getInt("ret"));

        LoginSteps.call("logout", "{}", 3);
        // The logout asks for confirmation; its right button confirms it.
        ExampleHost.press("Common.Confirm", "Common.Confirm.RightButton", new JSONObject());
        ExampleHost.settle();
        Activity picker = LoginSteps.call("login", "{}", 4);
        // After the logout the login call shows the picker, and its login button logs the saved
        // account in.
        ExampleHost.text(picker, MDKTools.getString("login")).performClick();
        ExampleHost.settle();
        assertEquals(0, ExampleHost.answer(4).getInt("ret"));
        assertEquals(AUTO, LoginSteps.model(LoginSteps.call("login", "{}", 5)));
        assertEquals(0, ExampleHost.answer(5).getInt("ret"));
        // Three VERIFY requests, matching the three logins made from the saved account (calls 2, 4
        // and 5).
        assertEquals(3, host.server.requests(LoginRoutes.VERIFY).size());
        host.server.stop();
    }

    /** The picker of two saved accounts: one picked from the list, the other deleted, the picked one logs in. */
    @Test
    public void thePickerLogsInThePickedAccountAndDeletesTheOther() throws Exception {
        ExampleHost host = LoginSteps.start();
        Accounts.Account anna = saved(host, "anna");
        saved(host, "bert");
        // The login status is set by hand, as a past login would have left it, before the call
        // opens the picker.
        PreferenceTools.saveBoolean(RuntimeEnvironment.getApplication(), "login_status", true);
        Activity picker = LoginSteps.call("login", "{}", 1);

        // The first SelectView opens the popup list; it is opened again before the delete, since
        // picking a row closes it.
        ExampleHost.views(picker, SelectView.class).get(0).performClick();
        row("anna").performClick();
        ExampleHost.views(picker, SelectView.class).get(0).performClick();
        row("bert").getIvRight().performClick();
        ((TwoBottomBtnDialog) ShadowDialog.getLatestDialog()).mRight.performClick();
        ExampleHost.text(picker, MDKTools.getString("login")).performClick();
        ExampleHost.settle();

        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        assertEquals(anna.uid, LoginSteps.data(1).getString("uid"));
        // Only the picked account stays in the local store after the delete.
        assertEquals(1, DBManager.getInstance().getAllByLoginTime().size());
        host.server.stop();
    }

    /** Legacy token: a dead one opens the phone login screen; a live one set by set_account logs in silently. */
    @Test
    public void aLegacyTokenLogsInSilentlyAndADeadOneOpensTheLoginScreen() throws Exception {
        ExampleHost host = LoginSteps.start();
        Accounts.Account old = Accounts.of(host.server).create();
        old.name = "oldname";
        // The server holds no session for the token "dead", so the next login cannot be silent.
        LoginSteps.call("set_account", new JSONObject().put("uid", old.uid).put("token", "dead").put("account", "oldname").toString(), 1);
        assertEquals(NewPhoneLoginActivity.class.getName(), LoginSteps.model(LoginSteps.call("login", "{}", 2)));
        assertNull(ExampleHost.answer(2));
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.CloseButton", new JSONObject());
        ExampleHost.settle();
        // Closing the phone screen answers the waiting call 2 with -102.
        assertEquals(-102, ExampleHost.answer(2).getInt("ret"));

        // A live session for the same uid replaces the dead token through a second set_account.
        String token = Accounts.of(host.server).newSession(old);
        LoginSteps.call("set_account", new JSONObject().put("uid", old.uid).put("token", token).put("account", "oldname").toString(), 3);
        assertEquals(AUTO, LoginSteps.model(LoginSteps.call("login", "{}", 4)));
        assertEquals(0, ExampleHost.answer(4).getInt("ret"));
        assertEquals(old.uid, LoginSteps.data(4).getString("uid"));
        // The second VERIFY request (index 1) is the one that logs in, and it must carry the live
        // token given to set_account.
        assertEquals(token, host.server.requests(LoginRoutes.VERIFY).get(1).json().getString("token"));
        host.server.stop();
    }

    /** A saved TapTap account whose TapTap session the server refuses: the loading screen closes. */
    @Test
    public void aRefusedTapTapSessionClosesTheLoadingScreen() throws Exception {
        ExampleHost host = LoginSteps.start();
        // A local TapTap record (uid "1") and a current TapTap token that the server has no user
        // for, so the server refuses the session.
        Account local = new Account();
        local.setUid("1");
        local.setType(Account.TYPE_TAPTAP);
        DBManager.getInstance().saveOrUpdate(local);
        AccessToken.setCurrentAccessToken(new AccessToken("kid-gone", "mac-gone"));
        // Invoked directly rather than through LoginSteps.call. The main looper is then idled so
        // the start is queued, and the next started activity is built by hand so its finishing can
        // be checked.
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 1);
        shadowOf(Looper.getMainLooper()).idle();
        Activity loading = Robolectric.buildActivity(SdkActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ExampleHost.settle();
        assertTrue(loading.isFinishing());
        host.server.stop();
    }

    /** An account this device logged in to before, with a live session. */
    private static Accounts.Account saved(ExampleHost host, String name) {
        Accounts.Account account = Accounts.of(host.server).create();
        account.name = name;
        Account local = new Account();
        local.setUid(account.uid);
        local.setToken(Accounts.of(host.server).newSession(account));
        local.setType(Account.TYPE_ACCOUNT);
        local.setName(name);
        local.setLoginAccount(name);
        DBManager.getInstance().saveOrUpdate(local);
        return account;
    }

    /** The row of the picker's list (its popup) that shows this name. */
    private static SelectView row(String name) {
        // The latest popup is the one the SelectView just opened; its content is the list of rows.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        // RecyclerView adds its row views only during layout, so the list is measured (800 wide
        // exactly, at most 2000 high) and laid out before its children are read.
        list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            SelectView row = (SelectView) list.getChildAt(i);
            if (name.equals(row.getTvAccount().getText().toString())) {
                return row;
            }
        }
        // No row shows this name, so the test fails here.
        throw new AssertionError("no row " + name);
    }
}
