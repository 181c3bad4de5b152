/*
 * Wraps the region's device fingerprint library, which is found by name through its INSTANCE
 * field. getInstance builds a single proxy on the first successful call. It sets a logger,
 * initializes the library with the app context and generates the fingerprint for the host
 * environment. Later calls return that same proxy, and obtain and the change listeners go straight
 * to the library.
 */
package com.landaren.combo.devicefingerprint

import com.landaren.platform.sdk.devicefp.AbstractDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.Config
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger
import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.HostConfig

/**
 * The device fingerprint of this build's region, loaded by name: the first use starts it, and
 * later fingerprint changes go to the listeners.
 */
class DeviceFPProxy private constructor(private val identifier: AbstractDeviceUniqueIdentifier) {

    /**
     * Returns whatever the library currently gives, which may be null.
     */
    fun obtain(): String? = identifier.obtain()

    fun registerFingerprintChangeListener(listener: IFingerprintChangedListener) {
        identifier.registerFingerprintChangedListener(listener)
    }

    companion object {
        private const val IDENTIFIER_CN = "com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN"

        /**
         * Stays null while the library cannot be loaded, so each later call tries loading it
         * again.
         */
        private var instance: DeviceFPProxy? = null

        /**
         * Null when the build has no fingerprint library.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): DeviceFPProxy? {
            // @Synchronized keeps two threads from setting up the library twice. Once the proxy is
            // built, it is returned at once.
            instance?.let { return it }
            val identifier = try {
                Class.forName(IDENTIFIER_CN).getField("INSTANCE").get(null) as AbstractDeviceUniqueIdentifier
            } catch (e: Exception) {
                ComboLog.w("no device fingerprint library: $e")
                return null
            }
            identifier.setLogger(object : IDeviceFingerLogger {
                override fun log(code: Int, msg: String) {
                    ComboLog.d("device fingerprint: $code, $msg")
                }
            })
            identifier.init(ComboApplication.getContext())
            identifier.generateWithConfig(Config(HostConfig.getEnv() as Int))
            return DeviceFPProxy(identifier).also { instance = it }
        }
    }
}
