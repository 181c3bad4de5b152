// Steps the pay and web job tests share: the game started and logged in with a real-named
// account's password, the game's pay call, the pay screen used as a player does.
package com.landaRen.sdk.platform.module.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.module.login.LoginSteps;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.example.GameBridge;
import com.landaren.standin.Accounts;

import org.json.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class PaySteps {
    private PaySteps() {
    }

    /** `account init`, then `account login` with the password of a new real-named account "alice". */
    public static ExampleHost loggedIn() throws Exception {
        ExampleHost host = LoginSteps.start();
        Accounts.Account alice = Accounts.of(host.server).create();
        alice.name = "alice";
        alice.hasPassword = true;
        alice.realName = "张三";
        alice.identityCard = "110101199001011234";
        ComboInternal.INSTANCE.invoke("account", "login", "{}", 1);
        ExampleHost.settle();
        ExampleHost.showStartedScreens();
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.AccountLoginButton", new JSONObject());
        ExampleHost.showStartedScreens();
        ExampleHost.press("Login.AccountLogin", "Login.AccountLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        ExampleHost.press("Login.AccountLogin", "Login.AccountLogin.EnterGameButton",
                new JSONObject().put("account", "alice").put("password", "secret1"));
        waitFor(() -> GameBridge.received.stream().anyMatch(line -> line.startsWith("callback 1 ")));
        assertEquals(0, ExampleHost.answer(1).getInt("ret"));
        ExampleHost.showStartedScreens();
        return host;
    }

    /** The game's pay call of 6 yuan; the pay screen it opens. */
    static PayActivity pay(int index) throws Exception {
        ComboInternal.INSTANCE.invoke("account", "pay", new JSONObject().put("amount", 600).put("product_id", "gems_60")
                .put("product_name", "60 gems").put("order_id", "game-order-" + index).toString(), index);
        SdkActivity[] shown = new SdkActivity[1];
        waitFor(() -> (shown[0] = (SdkActivity) showStarted()) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (PayActivity) shown[0].getBaseModel();
    }

    /** On the pay screen's first pane: the row of a pay way (1 Alipay, 2 WeChat), then the pay button. */
    static void payWith(PayActivity screen, int way) {
        ViewGroup ways = (ViewGroup) screen.defaultWayFragment.getView();
        ways.getChildAt(2 * (way - 1)).performClick();
        ways.getChildAt(ways.getChildCount() - 1).performClick();
    }

    /** The player closes the pay screen, and it goes. */
    static void close(PayActivity screen) {
        screen.mLayout.findViewById(SimpleLayout.ID_CLOSE).performClick();
        ExampleHost.closeFinishedScreens();
    }

    /** The game's answers to one call index. */
    static long answers(int index) {
        return GameBridge.received.stream().filter(line -> line.startsWith("callback " + index + " ")).count();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            ExampleHost.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private static android.app.Activity showStarted() {
        try {
            return ExampleHost.showStartedScreens();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
