package com.landaRen.sdk.platform.module.realname;

import static com.landaren.example.ExampleHost.answer;
import static com.landaren.example.ExampleHost.press;
import static com.landaren.example.ExampleHost.text;
import static com.landaren.example.ExampleHost.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaren.combo.framework.ComboInternal;
import com.landaRen.sdk.platform.module.login.LoginSteps;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;
import com.landaren.standin.Accounts;
import com.landaren.standin.BindRoutes;
import com.landaren.standin.LoginRoutes;
import com.landaren.standin.RealNameRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The real-name jobs as a game runs them: the form a login asks for, and the game's bind page. */
@RunWith(RobolectricTestRunner.class)
public class RealNameLoginTest {
    static final String ID = "11010519491231002X";
    private ExampleHost host;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        host = LoginSteps.start();
        account = Accounts.of(host.server).create();
        account.mobile = "13800000021";
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** The form checks an empty name and a malformed number itself, then binds a good pair. */
    @Test
    public void theFormAsksForAGoodPairAndTheLoginCompletes() throws Exception {
        account.realNameRequired = true;
        Activity form = phoneLogin(host, account.mobile, 1);

        fill(form, "", ID);
        assertEquals(MDKTools.getString("name_empty"), ShadowToast.getTextOfLatestToast());
        fill(form, "张三", "11010519491231002");
        assertEquals(MDKTools.getString("invaild_realname"), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.requests(BindRoutes.CREATE_TICKET).isEmpty());
        fill(form, "张三", ID);
        await(host, RealNameRoutes.BIND_REALNAME, 1);

        assertEquals(RealNameRoutes.MASKED, account.identityCard);
        assertEquals(0, loginAnswer(1).getInt("ret"));
        assertEquals("true", ComboInternal.INSTANCE.invokeReturn("account", "is_account_real_name", "{}"));
    }

    /** Leaving the form cancels the login with nothing sent; the next login asks again and completes. */
    @Test
    public void leavingTheFormCancelsTheLoginAndTheNextLoginCompletesIt() throws Exception {
        account.realNameRequired = true;
        phoneLogin(host, account.mobile, 1);

        press("Login.RealName", "Login.RealName.BackButton", new JSONObject());
        press("Common.Confirm", "Common.Confirm.LeftButton", new JSONObject());
        ExampleHost.settle();
        ExampleHost.showStartedScreens();
        assertEquals(-102, answer(1).getInt("ret"));
        assertTrue(host.server.requests(RealNameRoutes.BIND_REALNAME).isEmpty());

        ComboInternal.INSTANCE.invoke("account", "login", "{}", 2);
        ExampleHost.settle();
        text(ExampleHost.showStartedScreens(), MDKTools.getString("login")).performClick();
        await(host, LoginRoutes.VERIFY, 1);
        fill(ExampleHost.showStartedScreens(), "张三", ID);
        await(host, RealNameRoutes.BIND_REALNAME, 1);
        assertEquals(0, loginAnswer(2).getInt("ret"));
    }

    /** The game's bind_real_name page: its answer reaches the game. */
    @Test
    public void theBindPageAnswersTheGame() throws Exception {
        phoneLogin(host, account.mobile, 1);
        assertEquals(0, loginAnswer(1).getInt("ret"));

        ComboInternal.INSTANCE.invoke("account", "bind_real_name", "{}", 2);
        ExampleHost.settle();
        ExampleHost.submitPage(ExampleHost.showStartedScreens(), Map.of("name", "张三", "identity_card", ID));
        ExampleHost.settle();

        JSONObject bind = answer(2);
        assertEquals(0, bind.getInt("ret"));
        assertEquals(Accounts.maskIdentityCard(ID), bind.getString("data"));
    }

    /**
     * The game's login, then the phone login screen as a player uses it (agreement, code,
     * enter); returns the screen the login leads to.
     */
    static Activity phoneLogin(ExampleHost host, String mobile, int index) throws Exception {
        ComboInternal.INSTANCE.invoke("account", "login", "{}", index);
        ExampleHost.settle();
        LoginSteps.phoneLogin(host, ExampleHost.showStartedScreens(), mobile);
        await(host, LoginRoutes.LOGIN_MOBILE, 1);
        return ExampleHost.showStartedScreens();
    }

    /** The game's answer to a login, once the combo session is made. */
    static JSONObject loginAnswer(int index) throws Exception {
        for (int i = 0; i < 5 && answer(index) == null; i++) {
            ExampleHost.settle();
        }
        return answer(index);
    }

    /** Lets the human check and then the count-th request on the path go through, and the answers arrive. */
    static void await(ExampleHost host, String path, int count) throws Exception {
        for (int i = 0; i < 5 && host.server.requests(path).size() < count; i++) {
            ExampleHost.settle();
        }
        assertNotNull(path, host.server.await(path, count, 5000));
        ExampleHost.settle();
    }

    /** Types a name and an ID number into a real-name form and presses its finish button. */
    static void fill(Activity form, String name, String number) {
        List<InputLayout> inputs = views(form, InputLayout.class);
        inputs.get(0).setText(name);
        inputs.get(1).setText(number);
        text(form, MDKTools.getString("realname_button_finish")).performClick();
    }
}
