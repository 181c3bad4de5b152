package com.landaren.combo.plugin.ui

/**
 * The presenter side of a user interface: it ends with the interface, and says whether closing the
 * interface counts on the [UIStack].
 */
interface IUILifecycle {
    fun needTraceUIStack(): Boolean = true

    fun onDestroy() {}

    /** For interfaces that have no presenter (tips, toasts): not on the UI stack. */
    object NONE : IUILifecycle {
        override fun needTraceUIStack(): Boolean = false
    }
}
