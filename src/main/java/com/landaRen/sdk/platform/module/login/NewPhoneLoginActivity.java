/*
 * Shows the phone-number login screen under the "Login.PhoneLogin" interface name. It records a
 * login trace, reads once whether the back button should be visible from the replaceable UI
 * settings, and sets a PhoneLoginLayout built with that flag as the activity's content.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaRen.sdk.platform.module.login.view.PhoneLoginLayout;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

/**
 * 手机登录
 */
public class NewPhoneLoginActivity extends BaseInterfaceActivity {


    public PhoneLoginLayout mLayout;
    public NewPhoneLoginActivity mNewPhoneLoginActivity = this;
    public boolean back;

    public NewPhoneLoginActivity(SdkActivity activity, Intent intent) {
        super("Login.PhoneLogin", activity);
        MDKTracker.traceLogin(1, 1);
        // The flag is read only in this constructor, so later changes to the element are not
        // applied to the layout already built.
        back = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin").elementsManager().getElement("Login.PhoneLogin.BackButton").getVisible();
        mLayout = new PhoneLoginLayout(activity, back);
        activity.setContentView(mLayout);
    }
}
