package com.landaRen.sdk.platform.common.http;

import com.landaRen.support.utils.LogUtils;

/**
 * The platform's common requests (not tied to an account), answered through a
 * SimpleRequestCallback. Each area adds the calls it makes, over AccountService.post.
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
}
