package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;

/**
 * One named web view of the game: a page view laid over the game's activity, hidden until shown,
 * filling the screen until a frame is set. Its close button closes it (hides it and tells the
 * game's listener).
 */
public class ContentWebViewHolder {
    private final String name;
    private final ContentWebView contentWebView;

    public ContentWebViewHolder(Activity activity, String name) {
        this.name = name;
        contentWebView = new ContentWebView(activity);
        contentWebView.setVisibility(View.GONE);
        contentWebView.setCloseOnClickListener(v -> close());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(contentWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public ContentWebView getContentWebView() {
        return contentWebView;
    }

    public void setUserAgent(String userAgent) {
        contentWebView.getWebView().getSettings().setUserAgentString(userAgent);
    }

    public String getUserAgent() {
        return contentWebView.getWebView().getSettings().getUserAgentString();
    }

    public void load(String url) {
        contentWebView.getWebView().loadUrl(url);
    }

    public void show() {
        contentWebView.setVisibility(View.VISIBLE);
        contentWebView.bringToFront();
    }

    public void hide() {
        contentWebView.setVisibility(View.GONE);
    }

    public void close() {
        hide();
        if (MiHoYoWebview.listener != null) {
            MiHoYoWebview.listener.onClose();
        }
    }

    public void setZoomEnable(boolean enabled) {
        WebSettings settings = contentWebView.getWebView().getSettings();
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
        settings.setDisplayZoomControls(false);
    }

    /**
     * Place and size in pixels of the activity's content.
     */
    public void setFrame(int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        contentWebView.setLayoutParams(params);
    }

    public void setBouncesEnabled(boolean enabled) {
        contentWebView.getWebView().setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    public void setBackEnabled(boolean enabled) {
        contentWebView.setBackEnabled(enabled);
    }

    public void hideNavigationBar(boolean hide) {
        contentWebView.getNavigationBar().setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public String toString() {
        return "ContentWebViewHolder{" + name + '}';
    }
}
