package com.landaRen.sdk.platform.module.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.login.NewAccountLoginPresenter;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.PayRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    @Test
    public void alipayLeftUnpaidReachesTheGameAsACancel() throws Exception {
        ExampleHost host = ExampleHost.prepare().start(1, "game_cn", "zh-cn");
        MDKConfig config = MDKConfig.getInstance();
        config.setActivity(host.activity);
        GameConfig game = new GameConfig();
        game.setGameKey("game_cn");
        config.setGameConfig(game);
        config.setEnv();
        List<String> got = new CopyOnWriteArrayList<>();
        InitManager.INSTANCE.init(new InitCallback() {
            @Override
            public void onSuccess() {
                got.add("init");
            }

            @Override
            public void onFailed(String msg) {
                got.add(msg);
            }
        });
        Accounts.Account alice = Accounts.of(host.server).create();
        alice.name = "alice";
        alice.hasPassword = true;
        alice.realName = "张三";
        alice.identityCard = "110101199001011234";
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
        ((NewAccountLoginPresenter) ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin")
                .getLifecyclePresenter()).login(new JSONObject().put("account", "alice").put("password", "secret1"), true);
        waitFor(() -> got.size() >= 2);
        assertEquals("[init, " + alice.uid + "]", got.toString());
        got.clear();
        ExampleHost.showStartedScreens();

        MiHoYoSDKProxy.getInstance().pay(600, "60 gems", "gems_60", "a pack", "game-order-1", "", "", "", new PayCallback() {
            @Override
            public void onSuccess(int type, String orderId, Map<String, Object> updateUserData) {
                got.add("paid " + type + " " + orderId);
            }

            @Override
            public void onCancel(int type, String desc) {
                got.add("cancel " + type + " " + desc);
            }

            @Override
            public void onFailed(int type, String desc) {
                got.add("failed " + type + " " + desc);
            }

            @Override
            public void onUnknown(String desc) {
                got.add("unknown " + desc);
            }
        });
        ExampleHost.settle();
        PayActivity screen = (PayActivity) ((SdkActivity) ExampleHost.showStartedScreens()).getBaseModel();
        shadowOf(Looper.getMainLooper()).idle();

        // The pay screen: pick the Alipay row, then the pay button. Alipay's stand-in answers cancelled.
        ViewGroup ways = (ViewGroup) screen.defaultWayFragment.getView();
        ways.getChildAt(0).performClick();
        ways.getChildAt(ways.getChildCount() - 1).performClick();
        waitFor(() -> PayActivity.TAG_NO_PAY_WAY.equals(screen.getCurrentTag()));
        // The first cancel only offers the pay ways again; the one for Alipay is chosen once more.
        ViewGroup again = (ViewGroup) screen.noWayFragment.getView();
        again.getChildAt(0).performClick();
        waitFor(() -> !got.isEmpty());

        assertEquals("[cancel 1 取消]", got.toString());
        assertEquals(2, PayTask.orders.size());
        PayRoutes orders = PayRoutes.of(host.server);
        assertEquals(2, orders.orders.size());
        for (PayRoutes.Order order : orders.orders.values()) {
            assertEquals(PayRoutes.WAITING + " alipay 600", order.status + " " + order.payPlat + " " + order.amount);
        }
        host.server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            ExampleHost.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
