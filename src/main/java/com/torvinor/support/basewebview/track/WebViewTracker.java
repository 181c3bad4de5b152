package com.torvinor.support.basewebview.track;

import android.os.SystemClock;
import android.webkit.WebView;

import com.landaren.combo.trace.KibanaDataReport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Load times of the SDK's web views: a view's launch is noted when it is made, and the first
 * page it shows in full is reported with the time since then.
 */
public class WebViewTracker {
    private static final Map<String, Long> launches = new ConcurrentHashMap<>();

    /**
     * Notes a launch now; gives its id.
     */
    public static String launch() {
        String id = UUID.randomUUID().toString();
        launches.put(id, SystemClock.elapsedRealtime());
        return id;
    }

    /**
     * The launch's first page is shown: reports its address and load time (once per launch).
     */
    public static void performance(WebView webView, String launchWebViewID, int trackType) {
        Long start = launchWebViewID == null ? null : launches.remove(launchWebViewID);
        if (start == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("module", "webview");
        data.put("event", "performance");
        data.put("type", trackType);
        data.put("url", webView.getUrl());
        data.put("cost", SystemClock.elapsedRealtime() - start);
        KibanaDataReport.getInstance().report(data);
    }
}
