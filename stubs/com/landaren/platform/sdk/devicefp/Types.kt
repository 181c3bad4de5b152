// Stand-in for the maker's device-fingerprint library core (not available here): its config,
// the params every region sends, and the host's callbacks.
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Build
import android.provider.Settings

class Config(val env: Int)

/**
 * The params the fingerprint is computed from, each read from the context when the request is made.
 */
open class CommonRequiredParams {
    val params: MutableMap<String, (Context) -> String> = LinkedHashMap()

    open fun initParams() {
        params["device_id"] = { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) ?: "" }
        params["brand"] = { Build.BRAND }
        params["model"] = { Build.MODEL }
        params["os_version"] = { Build.VERSION.RELEASE }
        params["package_name"] = { it.packageName }
    }
}

interface IHostProvider {
    fun setEnv(env: Int)

    fun getHost(): String
}

interface IDeviceFingerLogger {
    fun log(code: Int, msg: String)
}

interface IFingerprintChangedListener {
    fun onDeviceFingerprintChange(deviceFingerprint: String)
}
