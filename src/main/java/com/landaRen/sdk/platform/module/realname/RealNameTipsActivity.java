/*
 * Shows `RealNameTipsLayout` in the host `SdkActivity` and handles its two buttons. The left
 * button leaves verification: it reports failure through `RealNameManager.callback(false)`, then
 * clears the activity stack, shows the login UI or goes back to the back model. The right button
 * only closes the screen.
 */
package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout;
import com.landaRen.support.utils.ActivityManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class RealNameTipsActivity extends BaseActivity implements RealNameTipsLayout.Action {
    public static RuntimeDirector m__m;
    /**
     * Read from `is_select`, which defaults to true when absent; false makes the left button clear
     * the whole activity stack.
     */
    public boolean isSelect;
    public RealNameTipsLayout mLayout;

    public RealNameTipsActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        this.isSelect = intent.getBooleanExtra("is_select", true);
        // `backIntent` is filled before the layout is built because the layout's constructor takes
        // it along with `backModel`.
        this.backIntent = copyIntent();
        String title = intent.getStringExtra("realname_close_notice");
        String btn = intent.getStringExtra("realname_close_left_btn");
        this.mLayout = new RealNameTipsLayout(sdkActivity, title, btn, this.backModel, this.backIntent);
        sdkActivity.setContentView(this.mLayout);
        // Links the layout's buttons to `onLeftClick` and `onRightClick`.
        this.mLayout.setAction(this);
    }

    @Override
    public void onLeftClick() {
        if (m__m == null || !m__m.isRedirect(0)) {
            // The host finishes before routing, then `callback(false)` notifies and clears any
            // stored listener.
            this.mSdkActivity.finish();
            RealNameManager.getInstance().callback(false);
            if (!this.isSelect) {
                ActivityManager.getInstance().clear();
            } else if (TextUtils.isEmpty(this.backModel)) {
                LoginManager.getInstance().showLoginUI();
            } else {
                this.mSdkActivity.onCodeBackPressed(true);
            }
        } else {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
    }

    @Override
    public void onRightClick() {
        if (m__m == null || !m__m.isRedirect(1)) {
            // Closing without calling `RealNameManager.callback` leaves any stored listener
            // waiting.
            this.mSdkActivity.finish();
        } else {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
    }
}
