package com.landaren.combo.attribution.util

import com.landaren.aerial.core.AbstractAerial
import com.torvinor.framework.utils.ComboLog

/**
 * The attribution library of this build's region, loaded by name: null when the build has none.
 */
object AerialProxy {
    private const val AERIAL_CN = "com.landaren.aerial.cn.AerialCN"

    val aerial: AbstractAerial? by lazy {
        try {
            Class.forName(AERIAL_CN).getField("INSTANCE").get(null) as AbstractAerial
        } catch (e: Exception) {
            ComboLog.w("no attribution library: $e")
            null
        }
    }
}
