package com.landaRen.sdk.platform.common.utils

import com.google.gson.Gson
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.Tools
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Request bodies for the account server: the parameters as JSON, and for the requests that need
 * it a "sign" over them (Tools.sign with the game's app key). Null values are left out of both.
 */
class HttpCompleteUtils {
    companion object {
        private val gson = Gson()

        @JvmStatic
        fun completeNotSign(params: Map<String, Any?>): RequestBody = body(params)

        @JvmStatic
        fun completeSign(params: Map<String, Any?>): RequestBody {
            val signed = LinkedHashMap(params)
            signed["sign"] = Tools.sign(params, MDKConfig.getInstance().gameConfig?.appKey)
            return body(signed)
        }

        /**
         * The two sets of parameters in one body, signed together.
         */
        @JvmStatic
        fun completeSign(urlParams: Map<out String?, Any?>, contentParams: Map<out String?, Any?>): RequestBody {
            val params = LinkedHashMap<String, Any?>()
            urlParams.forEach { (key, value) -> params[key.toString()] = value }
            contentParams.forEach { (key, value) -> params[key.toString()] = value }
            return completeSign(params)
        }

        private fun body(params: Map<String, Any?>): RequestBody =
            gson.toJson(params).toRequestBody("application/json".toMediaType())
    }
}
