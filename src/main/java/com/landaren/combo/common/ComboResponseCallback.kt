package com.landaren.combo.common

/**
 * The answer of one combo request, on the main thread: `data` read as [T], or the error code.
 */
abstract class ComboResponseCallback<T> {
    abstract fun onSuccess(response: T?)

    abstract fun onFailure(errCode: Int, t: Throwable)
}
