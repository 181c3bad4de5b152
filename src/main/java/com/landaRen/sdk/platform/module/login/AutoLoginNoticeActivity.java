/*
 * Shows the auto-login notice screen inside a host SdkActivity and starts token verification as
 * soon as the screen is built. The constructor logs a tracking event and installs a new
 * AutoLoginNoticeNewLayout as the host's content view. It then copies token, uid and username from
 * the Intent extras and hands them to the presenter. Each override first offers the call to the
 * static RuntimeDirector under its own index, and runs the local body only when there is no
 * redirect.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class AutoLoginNoticeActivity extends BaseMvpActivity<AutoLoginNoticePresenter> {
    public String token;
    public String uid;
    public String username;
    public static RuntimeDirector m__m;
    public AutoLoginNoticeNewLayout mLayout;


    public AutoLoginNoticeActivity(SdkActivity activity, Intent intent) {
        super(activity);

        // 埋点
        MDKTracker.traceLogin(3,1);

        activity.setContentView(this.mLayout = new AutoLoginNoticeNewLayout(activity));
        this.token = intent.getStringExtra("token");
        this.uid = intent.getStringExtra("uid");
        this.username = intent.getStringExtra("username");
        // Must run after the three extras are read; a missing extra comes back as null from
        // getStringExtra and is passed on unchanged.
        mPresenter.startVerify(this.uid, this.token, this.username);
    }

    @Override
    public void finish() {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        } else {
            super.finish();
            // Runs after super.finish: no enter animation, and the platform fade-out for the
            // screen that is leaving.
            getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * There is no local body here: without a redirect for index 0, the tag is ignored.
     */
    public void setAccount(String tag) {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, tag);
        }
    }

    @Override
    public AutoLoginNoticePresenter getPresenter() {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (AutoLoginNoticePresenter) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        } else {
            // Every call builds a new presenter bound to this screen.
            return new AutoLoginNoticePresenter(this);
        }
    }

    @Override
    public boolean interceptBackPressed() {
        RuntimeDirector m__m = AutoLoginNoticeActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return ((Boolean) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY)).booleanValue();
        } else {
            // Without a redirect, this always reports true.
            return true;
        }
    }
}
