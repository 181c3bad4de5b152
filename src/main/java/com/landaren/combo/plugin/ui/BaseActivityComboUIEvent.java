package com.landaren.combo.plugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvinor.openapi.ComboApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A user interface that one Activity shows. {@link #show()} starts the Activity; the Activity hands
 * itself over with {@link #attachActivity} once it is created and passes on its destroy, results
 * and back presses; {@link #close()} finishes it through {@link #closeActivity}.
 */
public abstract class BaseActivityComboUIEvent<T extends IUILifecycle> extends AbstractComboUIEvent<T> {
    private final List<IActivityLikeListener> activityLikeListeners = new CopyOnWriteArrayList<>();
    private Activity activity;
    /** A close asked for before the Activity was up: it finishes as soon as it attaches. */
    private boolean closePending;

    public BaseActivityComboUIEvent(String interfaceId) {
        super(interfaceId, new DefaultElementsManager(interfaceId));
    }

    public abstract void closeActivity(Activity activity);

    public void registerActivityLikeListener(IActivityLikeListener listener) {
        activityLikeListeners.add(listener);
    }

    protected void startActivity(Activity activity, Intent intent) {
        Context context = activity != null ? activity : ComboApplication.getContext();
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void showUI() {
        closePending = false;
        super.showUI();
    }

    @Override
    public void close() {
        Activity shown = activity;
        if (shown == null) {
            closePending = true;
            return;
        }
        activity = null;
        closeActivity(shown);
    }

    /** The Activity that shows this interface is created. */
    public void attachActivity(Activity activity) {
        if (closePending) {
            closePending = false;
            closeActivity(activity);
            return;
        }
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityLikeListener listener : activityLikeListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (activityLikeListeners.isEmpty()) {
            super.onBackPressed();
            return;
        }
        for (IActivityLikeListener listener : activityLikeListeners) {
            listener.onBackPressed();
        }
    }

    /** The Activity that showed this interface is destroyed; its presenter ends with it. */
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
        for (IActivityLikeListener listener : activityLikeListeners) {
            listener.onDestroyed();
        }
        getLifecyclePresenter().onDestroy();
    }
}
