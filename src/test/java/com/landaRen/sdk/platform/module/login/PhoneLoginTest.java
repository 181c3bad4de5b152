/*
 * Covers phone-number login, phone registration reached through the account screen, and the
 * register-tips screen. Each test starts through LoginSteps.start and passes a number to each game
 * call, then reads that call's answer by the same number. A null answer means the call has not
 * been answered yet. The phone numbers are different in every test, so the accounts made on the
 * server do not collide.
 */
package com.landaRen.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.module.register.PhoneRegisterActivity;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;
import com.landaren.standin.Accounts;
import com.landaren.standin.LoginRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /** Phone and SMS code: a wrong code shows the server's message; the code sent logs the game in. */
    @Test
    public void theCodeSentLogsInAfterAWrongOne() throws Exception {
        ExampleHost host = LoginSteps.start();
        Activity screen = LoginSteps.call("login", "{}", 1);
        String code = LoginSteps.askCode(host, screen, "13800000011");
        // Picks a code sure to differ from the one sent: if the code sent is "000000" it types
        // "000001", otherwise "000000".
        LoginSteps.enterCode(screen, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves call 1 unanswered, so the same screen can take the right code next.
        assertNull(ExampleHost.answer(1));

        LoginSteps.enterCode(screen, code);
        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        // The uid handed to the game must be the server's account for that mobile.
        assertEquals(Accounts.of(host.server).byMobile("13800000011").uid, LoginSteps.data(1).getString("uid"));
        host.server.stop();
    }

    /** Phone registration from the account screen: the game's one login call gets one answer, ret 0. */
    @Test
    public void aPhoneRegistrationAnswersTheLoginOnce() throws Exception {
        ExampleHost host = LoginSteps.start();
        LoginSteps.call("login", "{}", 1);
        // From the phone screen the player moves to the account screen; showStartedScreens brings
        // it up before its register button is pressed.
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.AccountLoginButton", new JSONObject());
        ExampleHost.showStartedScreens();
        ExampleHost.press("Login.AccountLogin", "Login.AccountLogin.RegisterButton", new JSONObject());
        Activity register = ExampleHost.showStartedScreens();
        // The inputs are used by position: 0 the phone number, 1 the code with its send-code view,
        // 2 the password.
        List<InputLayout> inputs = ExampleHost.views(register, InputLayout.class);
        inputs.get(0).setText("13800000012");
        inputs.get(1).getTvCode().performClick();
        // Waits for the one REGISTER_CAPTCHA request, so the server has a code to read back for
        // this number.
        LoginSteps.settleUntil(host, LoginRoutes.REGISTER_CAPTCHA, 1);
        inputs.get(1).setText(Accounts.of(host.server).lastCode(LoginRoutes.CODE_REGISTER, "13800000012"));
        inputs.get(2).setText("secret1");
        ExampleHost.text(register, MDKTools.getString("register_now")).performClick();
        LoginSteps.settleUntil(host, LoginRoutes.REGISTER, 1);
        ExampleHost.settle();

        // The trailing space in "callback 1 " keeps lines for calls such as 10 out of the count;
        // exactly one line means call 1 was answered once.
        assertEquals(1, GameBridge.received.stream().filter(line -> line.startsWith("callback 1 ")).count());
        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        assertEquals(Accounts.of(host.server).byMobile("13800000012").uid, LoginSteps.data(1).getString("uid"));
        host.server.stop();
    }

    /** The register tips: "register again" closes them; "go to register" opens phone registration. */
    @Test
    public void theRegisterTipsCloseOrOpenPhoneRegistration() throws Exception {
        ExampleHost host = LoginSteps.start();
        // With no type the tips show the phone text; the call with 2 shows the email text.
        LoginManager.getInstance().showRegisterTips(host.activity);
        Activity tips = ExampleHost.showStartedScreens();
        ExampleHost.text(tips, MDKTools.getString("phone_register_tips"));
        ExampleHost.text(tips, MDKTools.getString("re_register")).performClick();
        assertTrue(tips.isFinishing());
        // Closing with "register again" starts no other screen.
        assertNull(ExampleHost.showStartedScreens());

        LoginManager.getInstance().showRegisterTips(host.activity, 2);
        tips = ExampleHost.showStartedScreens();
        ExampleHost.text(tips, MDKTools.getString("email_register_tips"));
        ExampleHost.text(tips, MDKTools.getString("go_register")).performClick();
        assertTrue(tips.isFinishing());
        // Even after the email tips (type 2), "go to register" starts the phone registration
        // screen, judged by the started screen's model.
        assertEquals(PhoneRegisterActivity.class.getName(), LoginSteps.model(ExampleHost.showStartedScreens()));
        host.server.stop();
    }
}
