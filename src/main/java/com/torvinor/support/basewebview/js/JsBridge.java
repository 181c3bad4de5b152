package com.torvinor.support.basewebview.js;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * What a page may call on the SDK (the page's global object "MiHoYoSDKInvoke"): invoke(url) hands
 * the URL of a page event to the view's page client, as if the page had opened it.
 */
public class JsBridge {
    private final WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void invoke(final String url) {
        webView.post(() -> {
            WebViewClient client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? webView.getWebViewClient() : null;
            if (client == null || !client.shouldOverrideUrlLoading(webView, url)) {
                webView.loadUrl(url);
            }
        });
    }
}
