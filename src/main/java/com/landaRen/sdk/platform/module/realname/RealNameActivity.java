package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.module.realname.view.RealNameLayout;
import com.landaren.combo.support.ToastUtils;

/**
 * The older real-name screen, driven by RealNamePresenter: the real-name form for the account of
 * the extras uid and token (the current account's when they are missing).
 */
public class RealNameActivity extends BaseMvpActivity<RealNamePresenter> implements RealNameLayout.ActionListener {
    public RealNameLayout mLayout;

    public RealNameActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        mLayout = new RealNameLayout(sdkActivity);
        mLayout.setUserInfo(intent.getStringExtra("uid"), intent.getStringExtra("token"));
        mLayout.setActionListener(this);
        sdkActivity.setContentView(mLayout);
    }

    @Override
    public RealNamePresenter getPresenter() {
        return new RealNamePresenter(this);
    }

    @Override
    public void onVerify(String name, String number) {
        mPresenter.verify(name, number, mLayout.mUid, mLayout.mToken);
    }

    @Override
    public void onBack() {
        onClose();
    }

    @Override
    public void onClose() {
        RealNameManager.getInstance().callback(false);
        mSdkActivity.onCodeBackPressed(true);
    }

    /**
     * The real name is bound: the caller hears of it, and the screen goes back.
     */
    public void bindSuccess(BindRealNameEntity entity, String uid, String token) {
        ToastUtils.show(MDKTools.getString("realname_success"));
        RealNameManager.getInstance().callback(true);
        mSdkActivity.onCodeBackPressed(true);
    }
}
