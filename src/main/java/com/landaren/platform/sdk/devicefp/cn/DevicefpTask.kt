/*
 * A timer task that evaluates each required param against the stored context and posts them to the
 * host provider's address. It then stores the fingerprint that comes back.
 */
package com.landaren.platform.sdk.devicefp.cn

import com.landaren.platform.sdk.devicefp.Config
import com.landaren.platform.sdk.devicefp.NetEngine
import java.util.TimerTask

/**
 * Collects the required params and asks the fingerprint server for this device's fingerprint.
 */
class DevicefpTask(config: Config) : TimerTask() {
    override fun run() {
        // Without a context, or with a null answer below, the run ends and no fingerprint is
        // stored.
        val context = DeviceUniqueIdentifierCN.context ?: return
        val requiredParams = DeviceUniqueIdentifierCN.getRequiredParams()
        requiredParams.initParams()
        val params = requiredParams.params.mapValues { it.value(context) }
        val fingerprint = NetEngine.requestFingerprint(
            DeviceUniqueIdentifierCN.getHostProvider().getHost() + FINGERPRINT_PATH, params
        ) ?: return
        DeviceUniqueIdentifierCN.updateDeviceFingerprint(fingerprint)
    }

    companion object {
        const val FINGERPRINT_PATH = "/device-fp/api/getFp"
    }
}
