package com.landaren.combo.base

/**
 * Sees each answer before the game does; returning true means the answer was taken here.
 */
interface ICallbackInterceptor {
    fun intercept(index: Int, functionName: String, result: String): Boolean
}
