package com.landaRen.sdk.platform.callback;

import android.app.Activity;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.utils.Tools;
import com.torvinor.module.platform.http.ProgressSubscriber;

/**
 * A login request's subscriber on a screen: the keyboard closes and the logging-in toast shows
 * while it runs, and a login answer goes to call0.
 */
public abstract class PhoneLoginEntityProgressSubscriber extends ProgressSubscriber<PhoneLoginEntity> {
    private final Activity activity;

    public PhoneLoginEntityProgressSubscriber(Activity activity) {
        this.activity = activity;
    }

    public abstract void call0(PhoneLoginEntity entity);

    @Override
    public void onStart() {
        Tools.hideKeyboard(activity);
        super.onStart();
    }

    @Override
    public String getNoticeText() {
        return MDKTools.getString("login_request");
    }

    @Override
    public void call(PhoneLoginEntity entity) {
        if (entity != null) {
            call0(entity);
        }
    }
}
