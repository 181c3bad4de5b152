/*
 * Reports the default time zone id under the key "timezone"; init prepares nothing, and getValue
 * reads the default again on each call.
 */
package com.landaren.aerial.cn.provider

import android.content.Context
import com.landaren.aerial.core.api.IExtraParamProvider
import java.util.TimeZone

/**
 * The device's time zone id, e.g. "Asia/Shanghai".
 */
class CnTimezoneParamProvider : IExtraParamProvider {
    override fun init(context: Context) {}

    override val key: String
        get() = "timezone"

    override fun getValue(): String? = TimeZone.getDefault().id
}
