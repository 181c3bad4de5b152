/*
 * Binds the current guest account to the temporary account held in MDKConfig through the model's
 * bind call, then promotes the temporary account to current. startBinding sends a signed request
 * with the guest uid, device, temp uid, region and temp token, and a ProgressSubscriber handles
 * the reply. On success it stores the promoted account and deletes the stored guest. It then
 * finishes the host screen, fires the bind and real-name callbacks when the new account has a
 * mobile number or identity card, and shows the success tips. On error it clears the temp account.
 * The subscription goes into the base presenter's compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind;

import android.text.TextUtils;

import com.torvinor.module.platform.http.ProgressSubscriber;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;

import rx.Subscription;

public class BaseBindPresenter<T extends BaseMvpActivity, M extends ApiContract.PhoneBinding>
        extends BaseMvpPresenter<T, M> {

    public static RuntimeDirector m__m;

    public BaseBindPresenter(T activity, M model) {
        super(activity, model);
    }

    /**
     * Expects both a current account and a temporary account to be set, since their uid and token
     * are read without null checks. completeSign signs the whole parameter map before bind is
     * called.
     */
    public void startBinding() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        HashMap<String, Object> bindParams = new HashMap<>();
        bindParams.put("guest_id", MDKConfig.getInstance().getCurrentAccount().getUid());
        bindParams.put("device", MDKConfig.getInstance().getGameConfig().getDeviceId());
        bindParams.put("aid", MDKConfig.getInstance().getTempAccount().getUid());
        bindParams.put("region", MDKConfig.getInstance().getGameConfig().getRegion());
        bindParams.put("token", MDKConfig.getInstance().getTempAccount().getToken());
        Subscription bindSubscription = mModel.bind(HttpCompleteUtils.Companion.completeSign(bindParams))
                .subscribe(new ProgressSubscriber<Object>() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void call(Object objResult) {
                        RuntimeDirector runtimeDirector = m__m;
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(0, this, objResult);
                            return;
                        }
                        //重新获取本地数据，如果有临时账号的，合并临时账号。
                        String guestUid = MDKConfig.getInstance().getCurrentAccount().getUid();
                        String tempAccountUid = MDKConfig.getInstance().getTempAccount().getUid();
                        String tempAccountToken = MDKConfig.getInstance().getTempAccount().getToken();
                        // The guest uid and the temp uid and token are read before this call
                        // because temp2Current replaces the current account, after which the guest
                        // uid can no longer be read from it.
                        MDKConfig.getInstance().temp2Current();
                        // The promoted account is saved before the guest record is deleted.
                        DBManager.getInstance().saveOrUpdate(MDKConfig.getInstance().getCurrentAccount());
                        DBManager.getInstance().deleteGuest();
                        /**
                         * 绑定成功 关闭登录页面
                         */
                        mActivity.getSdkActivity().finish();

                        if (!TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getMobile())) {
                            // Both callbacks receive the temporary account's uid as it was read
                            // before promotion.
                            InitManager.INSTANCE.callBindCallback(tempAccountUid);
                        }
                        if (!TextUtils.isEmpty(MDKConfig.getInstance().getCurrentAccount().getIdentityCard())) {
                            InitManager.INSTANCE.callRealNameCallback(tempAccountUid);
                        }

                        // Passes the new login account together with the old guest uid and the
                        // temp uid and token.
                        BindManager.Companion.getInstance().bindSuccessTips(MDKConfig.getInstance().getCurrentAccount().getLoginAccount(),
                                guestUid, tempAccountUid, tempAccountToken);

                    }

                    @Override
                    public String getNoticeText() {
                        RuntimeDirector runtimeDirector = m__m;
                        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                            return (String) runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
                        }
                        return MDKTools.getString("bind_request");
                    }

                    @Override
                    public void onError(Throwable e) {
                        RuntimeDirector runtimeDirector = m__m;
                        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                            runtimeDirector.invocationDispatch(2, this, e);
                            return;
                        }
                        // The temp account is cleared before the default error handling runs, so a
                        // later startBinding needs a new temp account set first.
                        MDKConfig.getInstance().setTempAccount(null);
                        super.onError(e);
                    }
                });
        compositeSubscription.add(bindSubscription);
    }
}
