/*
 * Adds OAID, VAID and AAID entries, read from OAIDHelper when initParams runs, to the common
 * required parameters.
 */
package com.landaren.platform.sdk.devicefp.cn

import android.util.Log
import com.landaren.platform.sdk.devicefp.CommonRequiredParams

object CnRequiredParams : CommonRequiredParams() {

    override fun initParams() {
        super.initParams()
        // The fallback is used only when there is neither a saved id nor a fetched one. Each
        // lambda ignores its argument and returns the string captured here.
        val oaid = OAIDHelper.getOAID() ?: "error_1001005"
        Log.i("OAIDHelper", "oaid: $oaid")
        params["oaid"] = { _ -> oaid }
        val vaid = OAIDHelper.getVAID() ?: "error_1001005"
        Log.i("OAIDHelper", "vaid: $vaid")
        params["vaid"] = { _ -> vaid }
        val aaid = OAIDHelper.getAAID() ?: "error_1001005"
        Log.i("OAIDHelper", "aaid: $aaid")
        params["aaid"] = { _ -> aaid }
    }

}
