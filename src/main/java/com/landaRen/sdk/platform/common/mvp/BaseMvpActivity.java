package com.landaRen.sdk.platform.common.mvp;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;

/**
 * A platform screen with a presenter: the presenter is made with the screen and ends with it.
 */
public abstract class BaseMvpActivity<P> extends BaseActivity {
    public P mPresenter;

    public BaseMvpActivity(SdkActivity sdkActivity) {
        this(sdkActivity, null);
    }

    public BaseMvpActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        mPresenter = getPresenter();
    }

    public abstract P getPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter instanceof BaseMvpPresenter) {
            ((BaseMvpPresenter<?, ?>) mPresenter).onDestroy();
        }
    }

    /**
     * Finishing the screen finishes the Activity that shows it.
     */
    @Override
    public void finish() {
        super.finish();
        getSdkActivity().finish();
    }
}
