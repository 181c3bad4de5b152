package com.torvinor.module.platform.http;

import android.text.TextUtils;

import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.support.ToastUtils;

import rx.Subscriber;

/**
 * A request's subscriber: the answer goes to call(); a server error (APIException) is shown to the
 * player as getAPIExceptionShow(), or as the server's message when that gives none; other errors
 * are logged.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.w(e);
        showError(e);
    }

    /**
     * The text shown for a server error; null shows the server's message.
     */
    public String getAPIExceptionShow() {
        return null;
    }

    protected void showError(Throwable e) {
        if (e instanceof APIException) {
            String text = getAPIExceptionShow();
            ToastUtils.show(TextUtils.isEmpty(text) ? ((APIException) e).getDescribe() : text);
        }
    }
}
