// Stand-in for the maker's device-fingerprint library core (not available here): a small working
// replacement. A region's identifier collects the params and asks the fingerprint server; this
// base keeps the answer across starts and tells the listeners when it changes.
package com.landaren.platform.sdk.devicefp

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractDeviceUniqueIdentifier {
    @Volatile
    var context: Context? = null
        private set

    @Volatile
    private var config: Config? = null

    @Volatile
    private var fingerprint: String? = null

    private val listeners = CopyOnWriteArrayList<IFingerprintChangedListener>()

    open fun init(context: Context) {
        this.context = context.applicationContext
    }

    abstract fun getRequiredParams(): CommonRequiredParams

    abstract fun getHostProvider(): IHostProvider

    open fun setLogger(logger: IDeviceFingerLogger?) {}

    abstract fun generateWithConfig(config: Config)

    fun setConfig(config: Config) {
        this.config = config
    }

    /**
     * This device's fingerprint, null before the server first answered.
     */
    fun obtain(): String? = fingerprint ?: context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        ?.getString(KEY_FINGERPRINT, null)

    fun registerFingerprintChangedListener(listener: IFingerprintChangedListener) {
        listeners.add(listener)
    }

    fun updateDeviceFingerprint(deviceFingerprint: String) {
        val old = obtain()
        fingerprint = deviceFingerprint
        context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putString(KEY_FINGERPRINT, deviceFingerprint)?.apply()
        if (deviceFingerprint != old) {
            listeners.forEach { it.onDeviceFingerprintChange(deviceFingerprint) }
        }
    }

    private companion object {
        const val SP_NAME = "device_fp_sp"
        const val KEY_FINGERPRINT = "device_fp"
    }
}
