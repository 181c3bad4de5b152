package com.landaRen.sdk.platform.common.http;

import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.entity.PreVerifyEntity;
import com.landaRen.support.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's common requests (not tied to an account), answered through a
 * SimpleRequestCallback, over AccountService.post.
 */
public class CommonService {
    /**
     * The answer to a common request; an error is logged unless the caller handles it.
     */
    public abstract static class SimpleRequestCallback<T> {
        public abstract void onSuccess(T t);

        public void onError(Throwable th) {
            LogUtils.w(th);
        }
    }

    /**
     * The human check before a protected request: asks the server whether the request at apiPath,
     * for this action and account, may go ahead or needs a captcha first.
     */
    public static void manMachineVerify(String apiPath, String actionType, String email, String mobile,
                                        String account, SimpleRequestCallback<PreVerifyEntity> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("api", apiPath);
        params.put("action_type", actionType);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("account", account);
        AccountService.<PreVerifyEntity>post("/shield/api/preVerify", null,
                HttpCompleteUtils.completeNotSign(params), PreVerifyEntity.class)
                .subscribe(callback::onSuccess, callback::onError);
    }
}
