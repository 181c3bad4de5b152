package com.landaRen.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.LeftImageButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity;
import com.landaRen.sdk.platform.module.login.auth.AuthLinkActivity;
import com.landaRen.sdk.platform.module.login.auth.AuthLoginLayout;
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.taptap.sdk.TapTapSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /** TapTap: a user linked to an account logs in to it. */
    @Test
    public void aLinkedTapTapUserLogsIn() throws Exception {
        ExampleHost host = LoginSteps.start("taptap", true);
        Accounts.Account linked = Accounts.of(host.server).create();
        // The last argument links the TapTap user to an account uid; with null, as in the next
        // test, the user is unlinked.
        Accounts.of(host.server).addTapTapUser("kid-1", "mac-1", "Tap Player", linked.uid);
        LoginSteps.call("login", "{}", 1);
        tapTap("kid-1", "mac-1");

        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        assertEquals(linked.uid, LoginSteps.data(1).getString("uid"));
        host.server.stop();
    }

    /** TapTap: an unlinked user is sent to the bind-phone screen; its phone login links it and logs in. */
    @Test
    public void anUnlinkedTapTapUserBindsAPhoneAndLogsIn() throws Exception {
        ExampleHost host = LoginSteps.start("taptap", true);
        Accounts.TapTapUser user = Accounts.of(host.server).addTapTapUser("kid-2", "mac-2", "Tap Player", null);
        LoginSteps.call("login", "{}", 1);
        tapTap("kid-2", "mac-2");
        // peek leaves the started intent in place, so showStartedScreens can still bring up the
        // bind screen.
        assertEquals(TaptapBindPhoneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("model"));
        Activity bind = ExampleHost.showStartedScreens();
        // Call 1 stays unanswered while the bind screen is open.
        assertNull(ExampleHost.answer(1));

        LoginSteps.phoneLogin(host, bind, "13800000041");
        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        // The phone number gets the TapTap user's uid, so the phone login linked the two rather
        // than making a new account.
        assertEquals(Accounts.of(host.server).byMobile("13800000041").uid, user.uid);
        assertEquals(user.uid, LoginSteps.data(1).getString("uid"));
        host.server.stop();
    }

    /** The community app's ticket: refused while the app is missing; its mdkauth://auth answer logs in. */
    @Test
    public void theCommunityAppsTicketLogsInOnceTheAppIsInstalled() throws Exception {
        ExampleHost host = LoginSteps.start("auth_login", true);
        // The auth key must be set on the game config before the auth button is pressed.
        MDKConfig.getInstance().getGameConfig().setBbsAuthKey("example-auth-key");
        Application app = RuntimeEnvironment.getApplication();
        LoginSteps.call("login", "{}", 1);
        // The agreement box is ticked first, for both presses of the auth button.
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.AuthLoginButton", new JSONObject());
        ExampleHost.settle();
        assertEquals(MDKTools.getString("login_mys_uninstall"), ShadowToast.getTextOfLatestToast());
        // With the app missing, only a toast shows and no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo community = new PackageInfo();
        community.packageName = "com.landaren.hyperion";
        community.versionName = "2.0.0";
        // Installs a package with this name and version, so the next press of the same button
        // starts the auth link.
        shadowOf(app.getPackageManager()).installPackage(community);
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.AuthLoginButton", new JSONObject());
        // The started intent's data must have the host "auth".
        assertEquals("auth", shadowOf(app).getNextStartedActivity().getData().getHost());
        Accounts.Account member = Accounts.of(host.server).create();
        String ticket = Accounts.of(host.server).newAuthTicket(member.uid);
        // Building AuthLinkActivity with this VIEW intent delivers the app's reply: result_code 0,
        // a nickname and the server's ticket.
        Robolectric.buildActivity(AuthLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mdkauth://auth?result_code=0&nick_name=member&ticket=" + ticket))).setup();
        ExampleHost.settle();

        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        assertEquals(member.uid, LoginSteps.data(1).getString("uid"));
        host.server.stop();
    }

    /** The community app's own screen: after a ticket the server refuses, its close button still answers the game. */
    @Test
    public void theCommunityAppsScreenStillClosesAfterARefusedTicket() throws Exception {
        ExampleHost host = LoginSteps.start("auth_login", true);
        MDKConfig.getInstance().getGameConfig().setBbsAuthKey("example-auth-key");
        LoginSteps.call("login", "{}", 1);
        // Opens the community screen directly instead of through a button press on the phone
        // screen.
        AuthLoginManager.INSTANCE.openAuthLoginView();
        Activity screen = ExampleHost.showStartedScreens();
        ExampleHost.views(screen, AuthLoginLayout.class).get(0).setAgreementCheck(true);
        // The agreement is ticked in the layout before its first LeftImageButton is clicked.
        ExampleHost.views(screen, LeftImageButton.class).get(0).performClick();
        Robolectric.buildActivity(AuthLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mdkauth://auth?result_code=0&nick_name=member&ticket=refused"))).setup();
        ExampleHost.settle();
        screen.findViewById(SimpleLayout.ID_CLOSE).performClick();
        // Any answer counts: the close button must answer call 1 even after the refused ticket.
        assertNotNull(ExampleHost.answer(1));
        host.server.stop();
    }

    /** The player ticks the agreement and signs in with TapTap as this user. */
    private static void tapTap(String kid, String macKey) throws Exception {
        // Queues the TapTap user that the next sign-in returns, before the TapTap button is
        // pressed.
        TapTapSdk.signInNextAs(kid, macKey);
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.TapTapLoginButton", new JSONObject());
        ExampleHost.settle();
    }
}
