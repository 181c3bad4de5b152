package com.landaRen.sdk.platform.module.pay;

import static com.landaRen.sdk.platform.module.pay.PaySteps.answers;
import static com.landaRen.sdk.platform.module.pay.PaySteps.pay;
import static com.landaRen.sdk.platform.module.pay.PaySteps.payWith;
import static com.landaRen.sdk.platform.module.pay.PaySteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.callback.CloudPayCallback;
import com.landaren.example.ExampleHost;
import com.landaren.standin.Accounts;
import com.landaren.standin.PayRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
    private ExampleHost host;
    private PayRoutes orders;

    @Before
    public void logIn() throws Exception {
        host = PaySteps.loggedIn();
        orders = PayRoutes.of(host.server);
        PayTask.orders.clear();
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** Two Alipay cancels, then the player closes the screen: the game's pay call gets one answer, the orders stay unpaid. */
    @Test
    public void twoAlipayCancelsThenClosingAnswerTheGameOnce() throws Exception {
        PayActivity screen = pay(2);
        payWith(screen, 1);
        waitFor(() -> PayActivity.TAG_NO_PAY_WAY.equals(screen.getCurrentTag()));
        ((ViewGroup) screen.noWayFragment.getView()).getChildAt(0).performClick();
        waitFor(() -> answers(2) > 0);
        PaySteps.close(screen);
        ExampleHost.settle();

        assertEquals(1, answers(2));
        assertEquals(-108, ExampleHost.answer(2).getInt("ret"));
        assertEquals(2, PayTask.orders.size());
        // Left unpaid: the server's orders stay waiting.
        assertEquals(2, orders.orders.size());
        for (PayRoutes.Order order : orders.orders.values()) {
            assertEquals(PayRoutes.WAITING + " alipay 600", order.status + " " + order.payPlat + " " + order.amount);
        }
    }

    /** The server offers no pay way the screen knows: the screen still opens, and closing it answers the game. */
    @Test
    public void noKnownPayWayStillOpensThePayScreen() throws Exception {
        orders.payWays.clear();
        PaySteps.close(pay(2));
        ExampleHost.settle();
        assertEquals(1, answers(2));
    }

    /** Only WeChat offered to a player who has not paid before: the pay button pays by WeChat. */
    @Test
    public void thePayButtonPaysByTheOnlyWayOffered() throws Exception {
        orders.payWays.retainAll(List.of(2));
        ViewGroup ways = (ViewGroup) pay(2).defaultWayFragment.getView();
        ways.getChildAt(ways.getChildCount() - 1).performClick();
        waitFor(() -> !orders.orders.isEmpty());
        assertEquals("weixin", orders.orders.values().iterator().next().payPlat);
    }

    /**
     * WeChat: without the app the game gets the page's message; with it, the screen checks the
     * order while it stays unpaid, and once it is paid the game gets ret 0 with the order number.
     */
    @Test
    public void weChatFailsWithoutTheAppAndPaysOnceTheOrderIsPaid() throws Exception {
        PayActivity screen = pay(2);
        payWith(screen, 2);
        ExampleHost.settle();
        openWeChatLink(screen);
        ExampleHost.settle();
        assertEquals(-107, ExampleHost.answer(2).getInt("ret"));
        assertTrue(ExampleHost.answer(2).getString("msg").contains("未安装微信"));

        ComponentName weChat = new ComponentName("com.example.wechat", "com.example.wechat.PayEntry");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weChat, filter);
        screen = pay(3);
        payWith(screen, 2);
        ExampleHost.settle();
        String orderNo = openWeChatLink(screen);
        // The player comes back from WeChat without paying: the screen keeps checking the order.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.getSdkActivity());
        ExampleHost.settle();
        ExampleHost.settle();
        assertTrue(host.server.requests(PayRoutes.CHECK_ORDER).size() >= 2);
        assertNull(ExampleHost.answer(3));

        orders.markPaid(orderNo);
        waitFor(() -> answers(3) > 0);
        assertEquals(0, ExampleHost.answer(3).getInt("ret"));
        assertTrue(ExampleHost.answer(3).getString("msg").contains(orderNo));
    }

    /**
     * The pay-limit notice: closing it cancels before Alipay starts; with "no more today" ticked
     * the payment goes on, and the next order carries it and shows no notice.
     */
    @Test
    public void payLimitNoticeClosedCancelsAndNoMoreTodayCarriesToTheNextOrder() throws Exception {
        orders.noticeAmount = "500";
        payWith(pay(2), 1);
        ExampleHost.settle();
        ExampleHost.showStartedScreens();
        ExampleHost.press("Common.Alert", "Common.Alert.CloseButton", new JSONObject());
        ExampleHost.settle();
        assertEquals(-108, ExampleHost.answer(2).getInt("ret"));
        assertEquals(0, PayTask.orders.size());

        payWith(pay(3), 1);
        ExampleHost.settle();
        ExampleHost.showStartedScreens();
        ExampleHost.press("Common.Alert", "Common.Alert.CheckBox", new JSONObject().put("checked", true));
        ExampleHost.press("Common.Alert", "Common.Alert.ConfirmButton", new JSONObject());
        waitFor(() -> PayTask.orders.size() == 1);

        payWith(pay(4), 1);
        waitFor(() -> PayTask.orders.size() == 2);
        assertEquals(2, PayTask.orders.size());
        JSONObject last = host.server.requests(PayRoutes.CREATE_ORDER).get(2).json();
        assertTrue(last.getBoolean("do_not_notice_again"));
        assertNull(ExampleHost.showStartedScreens());
    }

    /**
     * The cloud pay calls: payWithAccount makes the order on the server from the caller's values,
     * and Alipay's cancel reaches the caller; so does the cancel of payWithPlat's order.
     */
    @Test
    public void cloudPayCallsMakeTheOrderAndPassAlipaysCancel() throws Exception {
        Accounts.Account bob = Accounts.of(host.server).create();
        String token = Accounts.of(host.server).newSession(bob);
        List<String> got = new CopyOnWriteArrayList<>();
        CloudPayCallback callback = new CloudPayCallback() {
            @Override
            public void onSuccess(int type, String orderId, Map<String, Object> updateUserData) {
                got.add("paid " + type);
            }

            @Override
            public void onCancel(int type, String desc) {
                got.add("cancel " + type);
            }

            @Override
            public void onFailed(int type, String desc) {
                got.add("failed " + type);
            }

            @Override
            public void onUnknown(String desc) {
                got.add("unknown");
            }
        };

        MiHoYoSDKProxy.getInstance().payWithAccount(bob.uid, host.activity, "cp-1", "gems_60", token, "60 gems", "a pack",
                1, "role-1", 1, false, 0, "server-1", "600", "extra-1", "", "", "", "cn_gf01", callback);
        waitFor(() -> got.size() == 1);
        PayRoutes.Order order = orders.orders.values().iterator().next();
        assertEquals(bob.uid + " alipay 600 60 gems gems_60 extra-1", order.uid + " " + order.payPlat + " " + order.amount
                + " " + order.order.getString("goods_title") + " " + order.order.getString("goods_id") + " " + order.order.getString("note"));
        assertTrue(PayTask.orders.get(0).startsWith("out_trade_no=" + order.orderNo + "&"));

        MiHoYoSDKProxy.getInstance().payWithPlat(host.activity, 1, "out_trade_no=cloud-2", false, callback);
        waitFor(() -> got.size() == 2);
        assertEquals("out_trade_no=cloud-2", PayTask.orders.get(1));
        assertEquals("[cancel 1, cancel 1]", got.toString());
    }

    /** Fetches the WeChat page the screen's view loaded and hands its weixin:// link to the view's client; the order number. */
    private static String openWeChatLink(PayActivity screen) throws Exception {
        WebView view = screen.mPresenter.getWebview();
        String page = ExampleHost.fetch(shadowOf(view).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"(weixin://[^\"]*order_no=(\\d+))\"").matcher(page);
        assertTrue(page, link.find());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        return link.group(2);
    }
}
