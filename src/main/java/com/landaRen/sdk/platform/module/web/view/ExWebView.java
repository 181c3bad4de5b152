/*
 * A content view that hosts a WebView from WebViewManager, routes page-load events from a supplied
 * BaseWebClient, and toggles a loading spinner, an error cover and the WebView's visibility. The
 * constructor stores its arguments and calls init, which builds the parent view, registers this
 * view as the client's load subscriber, installs a close listener and a chrome client, and
 * attaches a JsBridge. onStart, finish and onError share the isSuccess flag: a start sets it, an
 * error whose text begins with http clears it, and finish reveals the page only while it still
 * holds. Each method first asks the static director whether its own index is redirected and, if
 * so, dispatches there instead of running its body.
 */
package com.landaRen.sdk.platform.module.web.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.js.JsBridge;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.web.webclient.BaseWebClient;
import com.landaRen.support.view.WebViewManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ExWebView extends BaseContentWebView implements BaseWebClient.LoadUrlSubscriber {
    // Hotfix hook: when set, method calls are redirected by index.
    public static RuntimeDirector m__m;
    public Context context;
    /**
     * Once true, onBackPressed returns false without touching the page history; only the close
     * button sets it.
     */
    public boolean interrupt;
    /**
     * Load state shared by the subscriber callbacks, reset to true at every onStart.
     */
    public boolean isSuccess;
    /**
     * Meant to hold one of the Type constants; this class stores it but never reads it.
     */
    public int type;
    public BaseWebClient webClient;

    public interface Type {
        int BIND = 6;
        int BIND_FIND_PWD = 4;
        int NAVIGATION = 1;
        int OTHER = 3;
        int SIMPLE = 2;
        int VERIFY = 7;
        int WX_PAY = 5;
    }

    /**
     * Returns true only when the back press was used to go back one page in the WebView history.
     */
    public boolean onBackPressed() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
            if (this.interrupt) {
                return false;
            }
            if (getWebView().canGoBack()) {
                getWebView().goBack();
                return true;
            }
            return false;
        }
        return ((Boolean) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY)).booleanValue();
    }

    public ExWebView(Context context, int type, String title, BaseWebClient baseWebClient) {
        // The base view gets the application context, while the original context is kept in
        // this.context for the close listener's SdkActivity check.
        super(context.getApplicationContext());
        this.type = type;
        this.context = context;
        this.webClient = baseWebClient;
        // This value is later passed to WebViewTracker.performance in finish.
        this.webViewTrackType = 3;
        init();
    }

    private void init() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
            createWebParentView();
            initSetting();
            getWebView().setWebChromeClient(new WebChromeClient() {
                public static RuntimeDirector m__m;

                public void onProgressChanged(WebView webView, int newProgress) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
                        ExWebView.this.updateNavigationView();
                        return;
                    }
                    runtimeDirector.invocationDispatch(0, this, webView, Integer.valueOf(newProgress));
                }

                public void onReceivedTitle(WebView webView, String title) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
                        if (!title.startsWith("http") && !title.startsWith("https")) {
                            ExWebView.this.updateTitle(title);
                        }
                        super.onReceivedTitle(webView, title);
                        return;
                    }
                    runtimeDirector.invocationDispatch(1, this, webView, title);
                }
            });
            // Pages reach the JsBridge through the window property named by this string.
            getWebView().addJavascriptInterface(new JsBridge(getWebView()), "MiHoYoSDKInvoke");
            return;
        }
        runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
    }

    private void initSetting() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            // The client reports load events back to this view, which implements
            // BaseWebClient.LoadUrlSubscriber.
            this.webClient.setSubscriber(this);
            getWebView().setWebViewClient(this.webClient);
            setCloseOnClickListener(new View.OnClickListener() {
                public static RuntimeDirector m__m;

                public void onClick(View view) {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
                        // With any other context type, a click on close does nothing.
                        if (ExWebView.this.context instanceof SdkActivity) {
                            // The flag is set before delegating so that later back presses skip
                            // WebView history.
                            ExWebView.this.interrupt = true;
                            ((SdkActivity) ExWebView.this.context).onCodeBackPressed();
                        }
                    } else {
                        runtimeDirector.invocationDispatch(0, this, view);
                    }
                }
            });
            return;
        }
        runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
    }

    public WebView initWebView(Context context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(3)) {
            // The WebView comes from the shared WebViewManager and is handed back to it in
            // onDetachedFromWindow.
            return WebViewManager.getInstance().getWebView(context.getApplicationContext());
        }
        return (WebView) runtimeDirector.invocationDispatch(3, this, context);
    }

    public void onStart() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(4)) {
            this.isSuccess = true;
            // The spinner and hidden WebView are used only while the navigation bar is shown.
            if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                getIvLoading().setVisibility(View.VISIBLE);
                closeCoverView();
                getWebView().setVisibility(View.GONE);
                return;
            }
            return;
        }
        runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
    }

    public void finish(WebView webView, String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(5)) {
            // A finish at progress 80, or one after an onError since the last onStart, leaves the
            // spinner and hidden WebView as they are.
            if (this.isSuccess && webView != null && webView.getProgress() == 100) {
                getIvLoading().setVisibility(View.GONE);
                getWebView().setVisibility(View.VISIBLE);
                closeCoverView();
                WebViewTracker.performance(webView, this.launchWebViewID, this.webViewTrackType);
            }
        } else {
            runtimeDirector.invocationDispatch(5, this, webView, url);
        }
    }

    public void onError(String error) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(6)) {
            if (!TextUtils.isEmpty(error) && error.startsWith("http")) {
                this.isSuccess = false;
                showCoverView(BaseContentWebView.CoverViewType.ERROR_TIP);
                getWebView().setVisibility(View.GONE);
                return;
            }
            return;
        }
        runtimeDirector.invocationDispatch(6, this, error);
    }

    /**
     * Without a redirect for index 7 this method has no effect, so the chrome client's title
     * updates change nothing here.
     */
    public void updateTitle(String title) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, title);
        }
    }

    public void onDetachedFromWindow() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(8)) {
            super.onDetachedFromWindow();
            // The WebView goes back to the manager, and clearing context means a later close click
            // fails the SdkActivity check.
            WebViewManager.getInstance().onDestroy(getWebView());
            this.context = null;
            return;
        }
        runtimeDirector.invocationDispatch(8, this, ArrayHelper.EMPTY);
    }
}
