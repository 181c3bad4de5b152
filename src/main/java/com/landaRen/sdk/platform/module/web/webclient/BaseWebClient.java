package com.landaRen.sdk.platform.module.web.webclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page client of the SDK's web screens. It tells its subscriber when a page starts, finishes
 * or fails (with the failing URL), and takes the page's events: a page reports one by opening, or
 * handing the JS bridge, a URL "sdk://event?name=value...", which goes to onEvent and is never
 * loaded.
 */
public class BaseWebClient extends WebViewClient {
    public static final String EVENT_SCHEME = "sdk";

    public interface LoadUrlSubscriber {
        void onStart();

        void finish(WebView webView, String url);

        void onError(String error);
    }

    private LoadUrlSubscriber subscriber;

    public void setSubscriber(LoadUrlSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!EVENT_SCHEME.equals(uri.getScheme())) {
            return false;
        }
        onEvent(uri.getHost(), uri);
        return true;
    }

    /**
     * A page event; the screens' clients take theirs, the others are dropped.
     */
    protected void onEvent(String event, Uri uri) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (subscriber != null) {
            subscriber.onStart();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (subscriber != null) {
            subscriber.finish(view, url);
        }
    }

    /**
     * The page itself failed to load (called for the main frame only).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (subscriber != null) {
            subscriber.onError(failingUrl);
        }
    }
}
