package com.landaren.aerial.cn

/**
 * Codes 2001–2004 are set by the reflection wrapper in OAIDHelper. The 10086xx codes are compared
 * against the value returned by InitSdk.
 */
const val REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL: Int = 2001
/**
 * 反射或调用时的其他异常
 */
const val REFLECT_INIT_ERROR_OTHER: Int = 2002
/**
 * SDK返回的 supplier 为空
 */
const val REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL: Int = 2003
/**
 * 返回的 oaid 为空
 */
const val REFLECT_INIT_ERROR_ID_EMPTY: Int = 2004
/**
 * 其他机型不支持OAID
 */
const val CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE: Int = 1008611
/**
 * 设备不支持
 */
const val CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE: Int = 1008612
/**
 * 读取配置文件出错
 */
const val CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE: Int = 1008613

/**
 * SDK 调用出错
 */
const val CALL_INIT_ERROR_SDK_CALL_ERROR_CODE: Int = 1008615
/**
 * 证书校验失败
 */
const val CALL_INIT_ERROR_CERT_ERROR_CODE: Int = 1008616
/**
 * 获取 OAID 成功
 */
const val GET_OAID_SUCCEED_CODE: Int = 2000
