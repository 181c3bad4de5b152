// Steps the login job tests share: the game started on a new device (its user agreement accepted
// before), the game's account calls, and the phone login screen used as a player does.
package com.landaRen.sdk.platform.module.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.LoginRoutes;
import com.landaren.standin.PlatformRoutes;
import com.taptap.sdk.AccessToken;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public final class LoginSteps {
    private LoginSteps() {
    }

    /** The SDK started and `account init` answered; initConfig: key, value pairs the server's init config sets. */
    public static ExampleHost start(Object... initConfig) throws Exception {
        ExampleHost host = ExampleHost.prepare();
        for (int i = 0; i < initConfig.length; i += 2) {
            PlatformRoutes.of(host.server).initConfig.put((String) initConfig[i], initConfig[i + 1]);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("combo_ua", 0).edit().putBoolean("accepted", true).commit();
        host.start(1, "game_cn", "zh-cn");
        call("init", "{}", 0);
        // A new device: what an earlier test in this JVM left in the SDK's singletons goes.
        ExampleHost.forgetSavedAccounts();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logoutWithCloudGame();
        return host;
    }

    /** The game's account call; its screens are shown as they start. Returns the last, or null. */
    static Activity call(String function, String params, int index) throws Exception {
        ComboInternal.INSTANCE.invoke("account", function, params, index);
        shadowOf(Looper.getMainLooper()).idle();
        Activity first = ExampleHost.showStartedScreens();
        ExampleHost.settle();
        Activity later = ExampleHost.showStartedScreens();
        return later == null ? first : later;
    }

    /** The SDK screen's model (the class SdkActivity hosts). */
    static String model(Activity screen) {
        return screen.getIntent().getStringExtra("model");
    }

    /** Settles until the server has count requests on the path. */
    static void settleUntil(ExampleHost host, String path, int count) throws Exception {
        for (int i = 0; i < 5 && host.server.requests(path).size() < count; i++) {
            ExampleHost.settle();
        }
        ExampleHost.settle();
    }

    /** On a phone login or bind screen: the phone typed, the code asked for; returns the code sent. */
    static String askCode(ExampleHost host, Activity screen, String phone) throws Exception {
        ExampleHost.press("Login.PhoneLogin", "Login.PhoneLogin.UserAgreementCheckBox", new JSONObject().put("checked", true));
        List<InputLayout> inputs = ExampleHost.views(screen, InputLayout.class);
        inputs.get(0).setText(phone);
        inputs.get(1).getTvCode().performClick();
        settleUntil(host, LoginRoutes.LOGIN_CAPTCHA, host.server.requests(LoginRoutes.LOGIN_CAPTCHA).size() + 1);
        return Accounts.of(host.server).lastCode(LoginRoutes.CODE_LOGIN, phone);
    }

    /** Types the code and presses "enter game". */
    static void enterCode(Activity screen, String code) throws Exception {
        ExampleHost.views(screen, InputLayout.class).get(1).setText(code);
        ExampleHost.text(screen, MDKTools.getString("enter_game")).performClick();
        ExampleHost.settle();
    }

    /** A whole phone login on the phone login screen. */
    public static void phoneLogin(ExampleHost host, Activity screen, String phone) throws Exception {
        enterCode(screen, askCode(host, screen, phone));
    }

    /** The data of the game's answer to a call (ret 0 asserted by the caller). */
    static JSONObject data(int index) throws Exception {
        return new JSONObject(ExampleHost.answer(index).getString("data"));
    }
}
