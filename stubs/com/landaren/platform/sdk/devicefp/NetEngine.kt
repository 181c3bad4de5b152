// Stand-in for the maker's device-fingerprint library core (not available here): its requests to
// the fingerprint server.
package com.landaren.platform.sdk.devicefp

import android.util.Log
import com.landaRen.support.http.OkhttpHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object NetEngine {
    @Volatile
    private var env = 0

    fun setEnv(env: Int) {
        this.env = env
    }

    /**
     * Posts the params with the environment; the fingerprint the server answers, null on failure.
     */
    fun requestFingerprint(url: String, params: Map<String, String>): String? {
        val body = JSONObject(params).put("env", env).toString()
        val request = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
        return try {
            OkhttpHelper.getOkHttpClient().newCall(request).execute().use { response ->
                val answer = JSONObject(response.body?.string() ?: "{}")
                if (answer.optInt("retcode", -1) != 0) {
                    Log.w("devicefp", "fingerprint refused: $answer")
                    return null
                }
                answer.optJSONObject("data")?.optString("device_fp")?.takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            Log.w("devicefp", "fingerprint request failed", e)
            null
        }
    }
}
