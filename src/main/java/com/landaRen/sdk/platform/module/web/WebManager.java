package com.landaRen.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.MDKConfig;

/**
 * Opens a web page in the SDK's web screen (WebActivity), whose type picks how the page's events
 * are handled: 1 forgotten password and registration, 2 user centre and agreements, 4 forgotten
 * password going back, 6 binding, 7 verification. With a back model, closing the page goes back
 * to that screen with the back data's extras.
 */
public class WebManager {
    private static final WebManager instance = new WebManager();

    public static WebManager getInstance() {
        return instance;
    }

    public void load(String url, String backModel, Intent backData, int type, String title) {
        load(url, backModel, backData, type, title, false);
    }

    public void load(String url, String backModel, Intent backData, int type, String title, boolean dialogStyle) {
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.web.WebActivity");
        intent.putExtra("web_url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("dialog_style", dialogStyle);
        if (!TextUtils.isEmpty(backModel)) {
            intent.putExtra("back_model", backModel);
            if (backData != null) {
                intent.putExtras(backData);
            }
        }
        MDKConfig.getInstance().getActivity().startActivity(intent);
    }
}
