package com.landaren.combo.base

/**
 * Sees each game call before its module does; returning true means the call was taken here.
 */
interface IInvokeInterceptor {
    fun intercept(moduleName: String, functionName: String, params: String?, index: Int): Boolean
}
