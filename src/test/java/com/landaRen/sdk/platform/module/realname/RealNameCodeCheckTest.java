/*
 * Runs the real-name correction's code checks under Robolectric against the host's server. Each
 * test gives the account a phone, an e-mail or both, makes a "modify_realname" action ticket on
 * the server, and opens a check screen inside SdkActivity by naming its model class and passing a
 * config. It then presses through the screen as a player would and waits for each server route
 * before asserting. The account's real name is flagged invalid before every test. Inputs are found
 * by walking the view tree, and buttons by their exact text.
 */
package com.landaRen.sdk.platform.module.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyActivity;
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity;
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.BindRoutes;
import com.landaren.standin.RealNameRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameCodeCheckTest {
    private ExampleHost host;
    private Accounts accounts;
    private Accounts.Account account;

    @Before
    public void start() throws Exception {
        host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        // These screens are opened directly by intent rather than through the game's login, so the
        // config gets the host's activity, a new GameConfig and its environment here, before any
        // test runs.
        MDKConfig.getInstance().setActivity(host.activity);
        MDKConfig.getInstance().setGameConfig(new GameConfig());
        MDKConfig.getInstance().setEnv();
        accounts = Accounts.of(host.server);
        account = accounts.create();
        // Every test starts from an account with an invalid real name; the third test checks that
        // a correction clears this flag.
        account.realNameInvalid = true;
    }

    @After
    public void stop() {
        // Each test's start makes its own host and server, and this stops that server.
        host.server.stop();
    }

    /** Job 9: the SMS code sent to the account's phone verifies the correction's ticket. */
    @Test
    public void theCodeByPhoneVerifiesTheTicket() throws Exception {
        // The mobile is set before entity() runs, because entity() masks it; the screen's config
        // is given the masked form as a literal.
        account.mobile = "13800000002";
        // The same action name, "modify_realname", is the key that lastCode later uses to look up
        // the code that was sent.
        String ticket = accounts.newActionTicket(account.uid, "modify_realname").ticket;
        SdkActivity screen = open(SafetyVerifyActivity.class,
                new SafetyVerifyActivity.VerifyConfig("138****0002", "", ticket, entity()));

        // In tree order the first InputLayout is the code field, and its tvCode is the send-code
        // control.
        InputLayout input = inputs(screen).get(0);
        input.tvCode.performClick();
        // The code is read only after the send request has reached the server.
        await(BindRoutes.MOBILE_CAPTCHA_BY_TICKET);
        // The code is typed after the send request, so lastCode returns the code that this request
        // sent.
        input.setText(accounts.lastCode("modify_realname", account.mobile));
        text(screen, MDKTools.getString("ensure")).performClick();
        await(RealNameRoutes.VERIFY_MOBILE_CAPTCHA);

        assertTrue(accounts.actionTicket(ticket).verified);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A switch to the e-mail way while the phone code counts down leaves "send code" off. */
    @Test
    public void switchingTheWayKeepsTheCountdown() throws Exception {
        // Both ways are set so that the screen can offer a switch from the phone to the e-mail.
        account.mobile = "13800000003";
        account.email = "a@example.com";
        String ticket = accounts.newActionTicket(account.uid, "modify_realname").ticket;
        SdkActivity screen = open(SafetyVerifyActivity.class,
                new SafetyVerifyActivity.VerifyConfig("138****0003", "a@example.com", ticket, entity()));
        InputLayout input = inputs(screen).get(0);
        input.tvCode.performClick();
        await(BindRoutes.MOBILE_CAPTCHA_BY_TICKET);

        text(screen, MDKTools.getString("verify_email")).performClick();
        // The countdown started by the phone send carries over the switch, so the shared send
        // control stays unclickable.
        assertFalse(input.tvCode.isClickable());
    }

    /** Job 13: the real-person check's correction, by an e-mail code and then the form. */
    @Test
    public void theRealPeopleCorrectionChecksTheEmailCodeThenTakesTheNewName() throws Exception {
        account.email = "b@example.com";
        account.emailVerified = true;
        // This operation comes back unchanged in the result intent's "operation" extra, as the
        // last assertion checks.
        account.realPersonOperation = "BIND_PERSON";
        String ticket = accounts.newActionTicket(account.uid, "modify_realname").ticket;
        // No mobile is set, so entity() gives "" for it, and emailVerified gives "1".
        SdkActivity check = open(ModifyVerifyActivity.class,
                new ModifyVerifyActivity.VerifyConfig("", "b@example.com", ticket, entity()));
        InputLayout code = inputs(check).get(0);
        code.tvCode.performClick();
        await(BindRoutes.EMAIL_CAPTCHA_BY_TICKET);
        code.setText(accounts.lastCode("modify_realname", account.email));
        text(check, MDKTools.getString("ensure")).performClick();
        await(RealNameRoutes.VERIFY_EMAIL_CAPTCHA);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // The form gets the verified ticket as a plain "ticket" extra instead of a config.
        Intent form = new Intent(host.activity, SdkActivity.class)
                .putExtra("model", ModifyRealPeopleActivity.class.getName()).putExtra("ticket", ticket);
        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, form).setup().get();
        // The form's inputs in order are the name, then the ID number.
        inputs(screen).get(0).setText("张三");
        inputs(screen).get(1).setText("11010519491231002X");
        text(screen, MDKTools.getString("realname_button_finish")).performClick();
        await(RealNameRoutes.MODIFY_REALNAME);

        assertFalse(account.realNameInvalid);
        assertEquals(RealNameRoutes.MASKED, account.identityCard);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("BIND_PERSON", shadowOf(screen).getResultIntent().getStringExtra("operation"));
    }

    /** Lets the human check and then the request on the path go through, and their answers arrive. */
    private void await(String path) throws Exception {
        // Up to five settles run while the path has no request yet; server.await must then return
        // a request within 5000, and the final settle lets its answer reach the screen.
        for (int i = 0; i < 5 && host.server.requests(path).isEmpty(); i++) {
            ExampleHost.settle();
        }
        assertNotNull(host.server.await(path, 1, 5000));
        ExampleHost.settle();
    }

    private PhoneLoginEntity entity() {
        LoginEntity login = new LoginEntity();
        login.setUid(account.uid);
        // Each call makes a new server session for the account, and its token goes into the
        // entity.
        login.setToken(accounts.newSession(account));
        login.setName("");
        // A null mobile or e-mail becomes "" here; otherwise the mobile is masked and the e-mail
        // is passed as it is.
        login.setMobile(account.mobile == null ? "" : Accounts.maskMobile(account.mobile));
        login.setEmail(account.email == null ? "" : account.email);
        login.setEmailVerify(account.emailVerified ? "1" : "0");
        return new PhoneLoginEntity(login);
    }

    private SdkActivity open(Class<?> model, Serializable config) {
        Intent intent = new Intent(host.activity, SdkActivity.class)
                .putExtra("model", model.getName()).putExtra("config", config);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    private static List<InputLayout> inputs(Activity screen) {
        List<InputLayout> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * A depth-first walk in child order. It does not descend into an InputLayout, so fields nested
     * inside one are not listed.
     */
    private static void collect(View view, List<InputLayout> found) {
        if (view instanceof InputLayout) {
            found.add((InputLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static TextView text(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string and ignores case, so the loop
        // below keeps only an exact match.
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no " + text);
    }
}
