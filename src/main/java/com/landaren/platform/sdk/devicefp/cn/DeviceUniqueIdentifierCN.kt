/*
 * Runs the device identifier flow with the CN parameter set and host provider, and connects
 * OAIDHelper to it. init must run first so OAIDHelper has a context. generateWithConfig then sets
 * the environment on both network layers, starts the identifier fetch after two seconds and runs
 * DevicefpTask at 2.5 seconds. setLogger forwards every OAIDHelper result to the given logger.
 */
package com.landaren.platform.sdk.devicefp.cn

import android.content.Context
import com.landaren.platform.sdk.devicefp.AbstractDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.Config
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger
import com.landaren.platform.sdk.devicefp.IHostProvider
import com.landaren.platform.sdk.devicefp.NetEngine
import java.util.Timer
import java.util.TimerTask

object DeviceUniqueIdentifierCN : AbstractDeviceUniqueIdentifier() {

    private val requiredParams: CnRequiredParams = CnRequiredParams

    private val hostProvider: IHostProvider = CnNetHost


    override fun getRequiredParams(): CnRequiredParams {
        return requiredParams
    }

    override fun getHostProvider(): IHostProvider {
        return hostProvider
    }

    private var oaidLogger: IDeviceFingerLogger? = null

    override fun setLogger(logger: IDeviceFingerLogger?) {
        oaidLogger = logger
        // This replaces any earlier OAIDHelper listener. Exceptions thrown by the logger are
        // printed here and do not reach the helper.
        OAIDHelper.registerListener(object : IOAIDHelperListener {
            override fun onResult(stage: OAIDStage, code: Int, msg: String?) {
                try {
                    oaidLogger?.log(code, "stage: ${stage}, msg: $msg")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })
    }

    override fun init(context: Context) {
        super.init(context)
        OAIDHelper.init(context)
    }


    override fun generateWithConfig(config: Config) {
        setConfig(config)
        getHostProvider().setEnv(config.env)
        NetEngine.setEnv(config.env)

        // Each call creates its own Timer thread. The 500 ms gap only orders the task after the
        // fetch if the fetch finishes in time, because nothing here waits for it.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                OAIDHelper.fetchOAID()
            }
        }, 2000)
        Timer().schedule(DevicefpTask(config), 2500)

    }

}
