package com.torvinor.framework

import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.config.ConfigCenter

/**
 * The framework's own set-up check, made before the account init: the host must have given the
 * runtime config with the app's id and key and the channel, and the engine's bridge. Any other
 * answer than NORMAL keeps the init from running.
 */
object AbnormalCheck {
    enum class AbnormalCode {
        NORMAL,
        RUNTIME_CONFIG_MISSING,
        BRIDGE_MISSING
    }

    class CheckResult(val code: AbnormalCode, val msg: String)

    fun getCheckResult(): CheckResult {
        val config = try {
            ConfigCenter.runtimeConfig()
        } catch (e: Exception) {
            return CheckResult(AbnormalCode.RUNTIME_CONFIG_MISSING, "combo_runtime_config is not valid JSON")
        }
        for (key in arrayOf("app_id", "app_key", "channel_id")) {
            if (config.load(key) == null) {
                return CheckResult(AbnormalCode.RUNTIME_CONFIG_MISSING, "combo_runtime_config has no $key")
            }
        }
        if (TransferBridgeFactory.bridge() == null) {
            return CheckResult(AbnormalCode.BRIDGE_MISSING, "combo_transfer_bridge is not set")
        }
        return CheckResult(AbnormalCode.NORMAL, "")
    }
}
