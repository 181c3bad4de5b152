/*
 * Runs a guest login end to end through the screens the SDK starts, then ends it with a confirmed
 * logout. Controls are pressed by screen and control name rather than by touching views. Each step
 * is followed by settle so that main-thread work and server answers land before the next press or
 * check.
 */
package com.landaren.combo.account;

import static com.landaren.example.ExampleHost.answer;
import static com.landaren.example.ExampleHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;
import com.landaren.standin.LoginRoutes;
import com.landaren.standin.ServerStandIn;
import com.torvinor.module.platform.view.AlertActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * The guest login on the phone login screen: once the agreement is ticked, the guest button
     * shows the guest tips alert, whose confirm logs in as this device's guest and gets the combo
     * session; then the game's logout, confirmed, ends it.
     */
    @Test
    public void guestButtonAfterTheAgreementLogsInAsTheDevicesGuestAndLogoutEndsIt() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        ComboInternal.INSTANCE.invoke("account", "init", "{}", 0);
        ExampleHost.settle();
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 1);
        ExampleHost.settle();
        // The started screen must be the SDK activity, or the cast fails.
        SdkActivity screen = (SdkActivity) ExampleHost.showStartedScreens();
        assertNotNull(screen);

        press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        press("Login.PhoneLogin", "Login.PhoneLogin.GuestLoginButton", new JSONObject());
        ExampleHost.settle();
        Activity alert = ExampleHost.showStartedScreens();
        assertTrue(alert instanceof AlertActivity);
        // The bridge holds exactly one line here, so nothing more has reached the game while the
        // guest alert waits.
        assertEquals(1, GameBridge.received.size());

        press("Common.Alert", "Common.Alert.ConfirmButton", new JSONObject());
        ServerStandIn.Request guest = host.server.await(LoginRoutes.GUEST_LOGIN, 1, 5000);
        assertNotNull(guest);
        // The guest request has to name a device; the test only requires the field to be
        // non-empty.
        assertFalse(guest.json().optString("device").isEmpty());
        ExampleHost.settle();
        // After the combo session the user agreement asks once; accepting it ends the login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExampleHost.settle();
        // The answer's data is itself a JSON string, parsed a second time to reach the guest flag,
        // open id and token.
        JSONObject login = answer(1);
        assertEquals(0, login.getInt("ret"));
        JSONObject data = new JSONObject(login.getString("data"));
        assertTrue(data.getBoolean("guest"));
        assertFalse(data.getString("open_id").isEmpty());
        assertFalse(data.getString("combo_token").isEmpty());

        ComboInternal.INSTANCE.invoke("account", "logout", "{}", 2);
        ExampleHost.settle();
        // The confirm's right button confirms the logout, which answers 0 at index 2.
        press("Common.Confirm", "Common.Confirm.RightButton", new JSONObject());
        ExampleHost.settle();
        assertEquals(0, answer(2).getInt("ret"));
        host.server.stop();
    }
}
