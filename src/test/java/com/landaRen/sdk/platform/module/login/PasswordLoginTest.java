/*
 * Checks password login end to end under Robolectric. In the first test, a name and password are
 * preset on the LoginManager singleton and the server is stopped before the game's numbered login
 * call, so that call must end with a failing ret. In the second test, MDKConfig is set up by hand
 * and NewAccountLoginPresenter is driven directly. It then checks three things: the uid handed to
 * the callback, the size of the encrypted password the server received, and the account record
 * DBManager saved. Both tests work through shared singletons, so values set on them are cleared or
 * overwritten before the next use.
 */
package com.landaRen.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.LoginRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    /** The game's preset name and password, with the server out of reach: the game's login fails. */
    @Test
    public void aPresetPasswordLoginTheServerCannotAnswerFailsTheGamesLogin() throws Exception {
        ExampleHost host = LoginSteps.start();
        LoginManager.getInstance().autoUsername = "alice";
        LoginManager.getInstance().autoPassword = "secret1";
        // The server stops before the login call, so the preset login's request gets no reply and
        // call 1 is answered with a failure.
        host.server.stop();
        LoginSteps.call("login", "{}", 1);
        // The preset name lives on the shared LoginManager singleton, so it is cleared once the
        // call has run; the answer checked next was already recorded.
        LoginManager.getInstance().autoUsername = null;
        // Any nonzero ret passes, so the test does not pin the exact failure code.
        assertNotEquals(0, ExampleHost.answer(1).getInt("ret"));
    }

    @Test
    public void theAccountScreenSendsAnRsaPasswordAndLogsTheGameIn() throws Exception {
        // This test does not go through LoginSteps.start: the host is started with id 1, game key
        // "game_cn" and "zh-cn", and MDKConfig gets the activity, a GameConfig with the same key,
        // and setEnv by hand.
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig config = MDKConfig.getInstance();
        config.setActivity(host.activity);
        GameConfig game = new GameConfig();
        game.setGameKey("game_cn");
        config.setGameConfig(game);
        config.setEnv();
        Accounts.Account alice = Accounts.of(host.server).create();
        alice.name = "alice";
        alice.hasPassword = true;
        // The callbacks may add from a worker thread while the loop below reads isEmpty, hence a
        // copy-on-write list.
        List<String> got = new CopyOnWriteArrayList<>();

        LoginManager.getInstance().accountLogin(new LoginCallback() {
            @Override
            public void onSuccess(String uid, String token, boolean isGuest, boolean isNew, boolean isCloudLogin) {
                got.add(uid);
            }

            @Override
            public void onFailed(int code, String msg) {
                got.add(msg);
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }
        });
        // accountLogin leaves the "Login.AccountLogin" interface event in place; its presenter is
        // fetched so login can be called on it without typing into views.
        NewAccountLoginPresenter presenter = (NewAccountLoginPresenter) ReplaceableUIManager.INSTANCE
                .getInterfaceEvent("Login.AccountLogin").getLifecyclePresenter();
        presenter.login(new JSONObject().put("account", "alice").put("password", "secret1"), true);
        // Polls at most 20 rounds, each settling host work and then advancing the main looper 300
        // ms (6 s of looper time in all), and stops at the first callback.
        for (int i = 0; i < 20 && got.isEmpty(); i++) {
            ExampleHost.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        // Exactly one entry, the uid: a failure message, "cancel" or a second callback would all
        // change the printed list.
        assertEquals("[" + alice.uid + "]", got.toString());
        // The password left encrypted with the public key: one 1024-bit RSA block.
        String password = host.server.requests(LoginRoutes.LOGIN).get(0).json().getString("password");
        // 1024 bits / 8 = 128 bytes once the Base64 is decoded.
        assertEquals(128, Base64.getDecoder().decode(password).length);
        Account saved = DBManager.getInstance().getFirst();
        // The three fields are joined into one string, so a mismatch shows uid, login account and
        // type together.
        assertEquals(alice.uid + " alice " + Account.TYPE_ACCOUNT, saved.getUid() + " " + saved.getLoginAccount() + " " + saved.getType());
        host.server.stop();
    }
}
