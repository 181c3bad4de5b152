package com.torvinor.framework.module.log

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Keeps entries until they can be sent, then hands each out once, oldest first.
 */
class LogHelper<T> {
    private val queue = ConcurrentLinkedQueue<T>()

    fun offer(item: T) {
        queue.offer(item)
    }

    fun clear() {
        queue.clear()
    }

    fun loop(action: (T) -> Unit) {
        while (true) {
            action(queue.poll() ?: return)
        }
    }
}
