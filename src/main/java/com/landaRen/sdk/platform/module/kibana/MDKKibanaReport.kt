/*
 * Builds one log entry for the pay module and hands it, as a map, to the KibanaDataReport
 * singleton. The constants below name the payment stages passed as eventName. Each entry joins the
 * event's own fields with account and role data read from MDKConfig at call time. If m__m is set
 * and redirects index 0, the call goes to it and nothing is reported here.
 */
package com.landaRen.sdk.platform.module.kibana

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

internal object MDKKibanaReport {
    @JvmField
    var m__m: RuntimeDirector? = null

    const val PAY_CREATE_ORDER = "pay_create_order"
    const val PAY_SHOW_UI = "pay_show_ui"
    const val PAY_CHECK_BEFORE_START = "pay_check_before_start"
    const val PAY_THIRD_ALI = "pay_third_ali"
    const val PAY_THIRD_WECHAT = "pay_third_wechat"
    const val PAY_FINAL_CALLBACK = "pay_final_callback"
    const val PAY_LIMIT_NOTICE = "pay_limit_notice"

    /**
     * All eventMsg values are sent as strings. eventCode is sent only with PAY_FINAL_CALLBACK, and
     * isPayPlatForm adds its flag only when true.
     */
    fun payModuleKibanaReport(eventName: String, eventMsg: Map<String, Any?>, eventCode: Int = -1, isPayPlatForm: Boolean = false) {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(
                    0,
                    this,
                    eventName, eventMsg, eventCode, isPayPlatForm
                )

                return
            }
        }

        // An anonymous HashMap subclass fills its entries in its init block, so the map is
        // complete when report receives it.
        KibanaDataReport.getInstance().report(object : HashMap<String, Any>() {
            init {
                put("module", "pay")
                put("event_name", eventName)
                val msgKv = JSONObject()
                for ((key, value) in eventMsg) {
                    // String concatenation turns each value into text, and a null becomes "null".
                    // For example, {"amount" to 6} is sent as {"amount":"6"}.
                    msgKv.put(key, "" + value)
                }
                put("msg", msgKv.toString())
                // With any other event name, eventCode (default -1) is left out of the entry.
                if (PAY_FINAL_CALLBACK == eventName) {
                    put("tk_code", eventCode)
                }
                if (isPayPlatForm) {
                    put("pay_platform_log", true)
                }
                // Like msg, account_info is put as a JSON string, not a nested object.
                val accountInfo = JSONObject()
                accountInfo.put(
                    "account_id", MDKConfig.getInstance().currentAccount.uid
                )
                accountInfo.put("account_type",
                    MDKConfig.getInstance().currentAccount.type)
                accountInfo.put("account_name",
                    MDKConfig.getInstance().currentAccount.name)
                accountInfo.put("role_id", MDKConfig.getInstance().gameConfig.roleId)
                accountInfo.put(
                    "role_server", MDKConfig.getInstance().gameConfig.region
                )
                put("account_info", accountInfo.toString())
            }
        })
    }
}
