package com.torvinor.module.platform.http;

import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

/**
 * A request's subscriber that shows the loading toast, with getNoticeText(), from the start of
 * the request to its end. Server errors are shown only while isApiExceptionShow() is true.
 */
public abstract class ProgressSubscriber<T> extends SimpleSubscriber<T> {
    private boolean showing;

    /**
     * The loading toast's text; null shows the loading toast without text.
     */
    public String getNoticeText() {
        return null;
    }

    public boolean isApiExceptionShow() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        showing = true;
        ReplaceableUIManager.INSTANCE.showToastWithLoading(getNoticeText());
    }

    @Override
    public void onNext(T t) {
        dismissDialog();
        super.onNext(t);
    }

    @Override
    public void onCompleted() {
        dismissDialog();
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        if (isApiExceptionShow()) {
            super.onError(e);
        } else {
            LogUtils.w(e);
        }
    }

    /**
     * Closes the loading toast, once.
     */
    public void dismissDialog() {
        if (showing) {
            showing = false;
            ReplaceableUIManager.INSTANCE.closeToastWithLoading();
        }
    }
}
