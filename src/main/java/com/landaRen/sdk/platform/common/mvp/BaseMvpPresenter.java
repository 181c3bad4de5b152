package com.landaRen.sdk.platform.common.mvp;

import rx.subscriptions.CompositeSubscription;

/**
 * The presenter of a platform screen (V) over its requests (M): the requests it adds to
 * compositeSubscription end when the screen does.
 */
public class BaseMvpPresenter<V, M> {
    public V mActivity;
    public M mModel;
    public CompositeSubscription compositeSubscription = new CompositeSubscription();

    public BaseMvpPresenter(V activity, M model) {
        this.mActivity = activity;
        this.mModel = model;
    }

    public void onDestroy() {
        compositeSubscription.clear();
    }
}
