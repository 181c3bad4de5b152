package com.landaRen.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's web views. A page can be loaded ahead of time so that its files are in the web cache,
 * and the view that loaded it handed out by the next getWebView.
 */
public class WebViewManager {
    private static final WebViewManager instance = new WebViewManager();

    private WebView cached;

    public static WebViewManager getInstance() {
        return instance;
    }

    /**
     * Loads the page now; with keep true the view is kept for the next getWebView.
     */
    public void cacheUrl(Context context, String url, boolean keep) {
        WebView webView = create(context);
        webView.loadUrl(url);
        if (keep) {
            onDestroy(cached);
            cached = webView;
        }
    }

    public WebView getWebView(Context context) {
        WebView webView = cached;
        cached = null;
        return webView != null ? webView : create(context);
    }

    public void onDestroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static WebView create(Context context) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        return webView;
    }
}
