package com.landaren.combo.base

/**
 * The answer to one game call. Code 0 is success; `data` is handed to the game as it is.
 */
interface IInvokeCallback {
    fun callback(code: Int, msg: String)

    fun callbackSuccess(msg: String)

    fun callbackSuccess(msg: String, data: String?)

    fun callbackSuccess(msg: String, data: Map<String, Any?>)

    fun callbackSuccess(msg: String, vararg extras: Pair<String, Any?>)
}
