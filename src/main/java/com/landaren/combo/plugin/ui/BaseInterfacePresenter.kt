package com.landaren.combo.plugin.ui

import rx.subscriptions.CompositeSubscription

/**
 * The presenter of a platform screen registered as a user interface: its requests end when the
 * screen does.
 */
open class BaseInterfacePresenter(val currentInterfaceId: String) : IUILifecycle {
    val compositeSubscription = CompositeSubscription()

    override fun onDestroy() {
        compositeSubscription.clear()
    }
}
