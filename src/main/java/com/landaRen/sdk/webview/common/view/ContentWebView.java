package com.landaRen.sdk.webview.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.support.view.WebViewManager;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.js.JsBridge;
import com.torvinor.support.basewebview.track.WebViewTracker;

/**
 * The page of one of the game's named web views: the SDK's web page view, with the pages' JS
 * bridge, telling the game's listener (MiHoYoWebview.listener) when a page has loaded.
 */
public class ContentWebView extends BaseContentWebView {
    public ContentWebView(Context context) {
        super(context);
        webViewTrackType = 4;
        createWebParentView();
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateNavigationView();
            }
        });
        getWebView().setWebViewClient(new WebViewClient() {
            private boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
                getIvLoading().setVisibility(View.VISIBLE);
                closeCoverView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getIvLoading().setVisibility(View.GONE);
                if (failed) {
                    return;
                }
                WebViewTracker.performance(view, launchWebViewID, webViewTrackType);
                if (MiHoYoWebview.listener != null) {
                    MiHoYoWebview.listener.onPageFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                showCoverView(CoverViewType.ERROR_TIP);
            }
        });
        getWebView().addJavascriptInterface(new JsBridge(getWebView()), "MiHoYoSDKInvoke");
    }

    @Override
    public WebView initWebView(Context context) {
        return WebViewManager.getInstance().getWebView(context);
    }
}
