package com.landaRen.sdk.platform.module.web.webclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.sdk.platform.module.pay.PayActivity;
import com.landaRen.sdk.platform.module.pay.PayManager;

/**
 * The client of the WeChat pay page: the page's own links load in the view, and its weixin://
 * link is handed to the WeChat app. From the pay screen, the order is then checked when the
 * screen comes back; without the WeChat app the payment fails at once.
 */
public class WXPayWebClient extends WebViewClient {
    private static final String NO_WECHAT = "未安装微信";

    private final Activity activity;
    private final PayActivity payActivity;

    public WXPayWebClient(Activity activity) {
        this.activity = activity;
        this.payActivity = null;
    }

    public WXPayWebClient(PayActivity payActivity) {
        this.activity = payActivity.getSdkActivity();
        this.payActivity = payActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith("weixin://")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (payActivity != null) {
                payActivity.payFailed(PayActivity.WECHAT_PAY, NO_WECHAT, null);
            } else {
                PayManager.Companion.getInstance().callback(PayActivity.WECHAT_PAY, null, null, NO_WECHAT, null);
            }
            return true;
        }
        if (payActivity != null) {
            payActivity.setNeedCheckOrder(true);
        }
        activity.startActivity(intent);
        return true;
    }
}
