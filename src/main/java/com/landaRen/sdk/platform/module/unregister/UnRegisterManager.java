package com.landaRen.sdk.platform.module.unregister;

import com.landaRen.sdk.platform.callback.UnRegisterCallback;
import com.landaRen.sdk.platform.common.http.AccountService;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.torvinor.module.platform.http.SimpleSubscriber;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the current account on the server; once deleted it is no longer offered among the
 * saved accounts. Failures are shown as any request's are.
 */
public class UnRegisterManager {
    public static void unRegister(final UnRegisterCallback callback) {
        final Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("token", account.getToken());
        AccountService.INSTANCE.unRegister(params).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void call(Object o) {
                DBManager.getInstance().deleteById(account.getId());
                callback.onSuccess();
            }
        });
    }
}
