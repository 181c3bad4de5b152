package com.landaren.combo.common

/**
 * The envelope of every combo server answer.
 */
class BaseResponse<T>(val retcode: Int, val message: String?, val data: T?) {
    val isSuccess: Boolean
        get() = retcode == 0

    val retCode: Int
        get() = retcode

    fun message(): String = message ?: ""
}
