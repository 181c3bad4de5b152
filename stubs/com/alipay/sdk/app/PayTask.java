// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), which hands an order to the
// Alipay app and waits for the payer. Nothing is ever paid here: payV2 answers that the payer
// cancelled (resultStatus 6001) unless a test's own call sets another answer with setAnswer. The
// orders it was handed are kept for tests to read.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {
    public static final String CANCELLED = "6001";

    /** The order strings handed to payV2, oldest first. */
    public static final List<String> orders = new CopyOnWriteArrayList<>();

    private static volatile String answer = CANCELLED;

    /** What the next payV2 calls answer (e.g. "9000" paid, "4000" failed); null: cancelled again. */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus == null ? CANCELLED : resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        orders.add(String.valueOf(orderInfo));
        String status = answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? String.valueOf(orderInfo) : "");
        result.put("memo", CANCELLED.equals(status) ? "用户中途取消" : "");
        return result;
    }
}
