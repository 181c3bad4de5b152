package com.landaren.combo.plugin.ui

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user interfaces on screen, by id, newest last. When the last one closes, the SDK's UI is
 * gone and the close listeners run (a login in progress is then cancelled).
 */
object UIStack {
    private val shown = ArrayList<String>()
    private val closeListeners = CopyOnWriteArrayList<() -> Unit>()

    fun registerCloseListener(listener: () -> Unit) {
        closeListeners.add(listener)
    }

    fun push(interfaceId: String) {
        synchronized(shown) {
            shown.remove(interfaceId)
            shown.add(interfaceId)
        }
    }

    fun pop(interfaceId: String) {
        val emptied = synchronized(shown) { shown.remove(interfaceId) && shown.isEmpty() }
        if (emptied) closed()
    }

    /**
     * The saved-account picker closed. It is no user interface of its own, so it is the last one
     * when no interface is on the stack.
     */
    fun closeSelectUi() {
        if (synchronized(shown) { shown.isEmpty() }) closed()
    }

    private fun closed() {
        closeListeners.forEach { it() }
    }
}
