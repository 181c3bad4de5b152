/*
 * Builds its whole view tree in createWebParentView: a white column with an 88-unit navigation bar
 * above a content frame that stacks the web view, a centred spinner and the cover, later children
 * drawing on top. Sizes are design units turned into pixels through ScreenUtils. Until
 * createWebParentView runs, every view field is null, so setCloseOnClickListener, closeCoverView
 * and showCoverView need it called first. Subclasses can supply a configured web view by
 * overriding initWebView.
 */
package com.torvinor.support.basewebview.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.support.basewebview.track.WebViewTracker;

/**
 * A web page with its navigation bar (back through the page's history, close), a loading spinner
 * and a cover shown over the page when it fails (a tap loads it again). createWebParentView builds
 * it around the web view that initWebView gives.
 */
public class BaseContentWebView extends FrameLayout {
    public enum CoverViewType {
        ERROR_TIP
    }

    /** What kind of screen this is, for the load tracking. */
    protected int webViewTrackType;
    /** This view's launch, for the load tracking. */
    protected String launchWebViewID;

    private WebView webView;
    private LinearLayout navigationBar;
    private ImageView ivBack;
    private ImageView ivClose;
    private ProgressBar ivLoading;
    private TextView coverView;
    private boolean backEnabled = true;

    public BaseContentWebView(Context context) {
        super(context);
        // The launch id is taken here, so the time WebViewTracker later reports counts from when
        // this view was made, not from when a page started loading.
        launchWebViewID = WebViewTracker.launch();
    }

    public WebView initWebView(Context context) {
        return new WebView(context);
    }

    public void createWebParentView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = getPx(88);
        navigationBar = new LinearLayout(getContext());
        navigationBar.setGravity(Gravity.CENTER_VERTICAL);
        ivBack = navigationIcon(Icon.WEB_BACK, Icon.WEB_BACK_PRESSED);
        // Back starts hidden; updateNavigationView shows it once the page has history.
        ivBack.setVisibility(INVISIBLE);
        // With no history the tap does nothing.
        ivBack.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        navigationBar.addView(ivBack, new LinearLayout.LayoutParams(size, size));
        // A zero-width spacer with weight 1 takes the leftover width, pushing close to the right
        // edge.
        navigationBar.addView(new View(getContext()), new LinearLayout.LayoutParams(0, size, 1));
        ivClose = navigationIcon(Icon.WEB_CLOSE, Icon.WEB_CLOSE_PRESSED);
        navigationBar.addView(ivClose, new LinearLayout.LayoutParams(size, size));
        root.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

        FrameLayout content = new FrameLayout(getContext());
        // Height 0 with weight 1 gives the content frame whatever height the navigation bar
        // leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        webView = initWebView(getContext());
        // The view from initWebView may already have a parent; it is detached first, because
        // addView throws an IllegalStateException for a view that still has one.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        content.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ivLoading = new ProgressBar(getContext());
        ivLoading.setVisibility(GONE);
        // An 80-unit spinner, centred over the page and hidden until getIvLoading's caller shows
        // it.
        content.addView(ivLoading, new LayoutParams(getPx(80), getPx(80), Gravity.CENTER));

        coverView = new TextView(getContext());
        coverView.setGravity(Gravity.CENTER);
        coverView.setBackgroundColor(Color.WHITE);
        coverView.setTextColor(0xff999999);
        coverView.setVisibility(GONE);
        // A tap hides the cover and reloads the page that failed.
        coverView.setOnClickListener(v -> {
            closeCoverView();
            webView.reload();
        });
        // Added last, so when visible it hides both the page and the spinner.
        content.addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private ImageView navigationIcon(String normal, String pressed) {
        ImageView imageView = new ImageView(getContext());
        // 24 units of padding on each side of the 88-unit box leave 40 units for the icon itself.
        int padding = getPx(24);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageDrawable(DrawableUtils.newSelector(
                DrawableUtils.getDrawable(getContext(), Icon.getIconPath(normal)),
                DrawableUtils.getDrawable(getContext(), Icon.getIconPath(pressed))));
        return imageView;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Shows the back button while the page has history to go back to (and going back is on).
     */
    public void updateNavigationView() {
        if (ivBack != null) {
            // With going back turned off the button stays hidden even when the page has history.
            ivBack.setVisibility(backEnabled && webView.canGoBack() ? VISIBLE : INVISIBLE);
        }
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        // Applied at once, so the button reflects the new setting without waiting for the next
        // page.
        updateNavigationView();
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        // ivClose is null until createWebParentView has run.
        ivClose.setOnClickListener(listener);
    }

    public boolean isNavigationExist() {
        // True only after createWebParentView has run.
        return navigationBar != null;
    }

    public View getNavigationBar() {
        return navigationBar;
    }

    public View getIvLoading() {
        return ivLoading;
    }

    public void closeCoverView() {
        coverView.setVisibility(GONE);
    }

    public void showCoverView(CoverViewType type) {
        // ERROR_TIP fills the cover with the network time-out message.
        if (type == CoverViewType.ERROR_TIP) {
            coverView.setText(MDKTools.getString("network_time_out"));
        }
        // The spinner is hidden so a failed load no longer reads as still loading.
        ivLoading.setVisibility(GONE);
        coverView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
