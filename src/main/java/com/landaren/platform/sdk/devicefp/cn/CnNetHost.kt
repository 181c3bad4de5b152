package com.landaren.platform.sdk.devicefp.cn

import com.landaren.platform.sdk.devicefp.IHostProvider
import com.torvinor.support.base.HostConfig

/**
 * The CN fingerprint server: every environment is reached through the one server address setting.
 */
object CnNetHost : IHostProvider {
    /**
     * The environment goes with each request (NetEngine), not in the address.
     */
    override fun setEnv(env: Int) {}

    override fun getHost(): String = HostConfig.server()
}
