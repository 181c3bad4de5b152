/*
 * Supplies the "oaid" extra parameter. init delegates to OAIDHelper.init, and getValue returns
 * OAIDHelper.getOAID with any "error_"-prefixed marker turned into null.
 */
package com.landaren.aerial.cn.provider

import android.content.Context
import com.landaren.platform.sdk.devicefp.cn.OAIDHelper
import com.landaren.aerial.core.api.IExtraParamProvider

class CnOaidParamProvider: IExtraParamProvider {
    override fun init(context: Context) {
        OAIDHelper.init(context)
    }

    override val key: String
        get() = "oaid"


    override fun getValue(): String? {
        return errorToNull(OAIDHelper.getOAID())
    }

    private fun errorToNull(oaid:String?) =  if (oaid != null && oaid.startsWith("error_")) null else oaid
}
