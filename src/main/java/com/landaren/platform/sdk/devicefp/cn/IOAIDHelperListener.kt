/*
 * Receives OAIDHelper outcomes: the stage, a code (0 on success) and a message.
 */
package com.landaren.platform.sdk.devicefp.cn

interface IOAIDHelperListener {
    fun onResult(stage: OAIDStage, code: Int, msg: String?)
}
