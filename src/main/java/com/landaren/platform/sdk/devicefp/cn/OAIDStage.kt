package com.landaren.platform.sdk.devicefp.cn

/**
 * Where an OAID lookup ended: starting the device service, or its answer.
 */
enum class OAIDStage {
    INIT,
    INIT_END,
}
