/*
 * Sends SDK call, notification and callback events to KibanaDataReport as flat maps. Each map is
 * tagged with the current account and any role info set by the game. Every public report method
 * funnels into reportInternal, which skips reporting entirely while global auto-test is on. The
 * role string is the only state held here; account data is read again from the channel module on
 * each report.
 */
package com.landaren.combo

import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONObject

object SDKInternalTracer {
    private var roleInfo: String? = null
    /**
     * The value stays attached to every later report until it is replaced. Passing null drops
     * combo_role from them.
     */
    fun setGameRoleInfo(info: String?) {
        roleInfo = info
    }

    fun reportInvoke(index: Int, funcName: String, invokeParams: String) {
        reportInternal("function", funcName, invokeParams, "combo_index" to index)
    }

    fun reportNotify(notifyParam: String) {
        reportInternal("notify", "notify", notifyParam)
    }

    fun reportCallback(index: Int, funcName: String, callback: String) {
        // No invoke params are passed, so callback events never carry combo_param.
        reportInternal(
            "callback", funcName, null, "combo_index" to index,
            "combo_callback" to callback
        )
    }

    fun reportInvokeReturn(funcName: String?, invokeParams: String?, result: String?) {
        // result may be null, in which case combo_result is stored with a null value instead of
        // being left out.
        reportInternal("function", funcName, invokeParams, "combo_result" to result)
    }

    private fun reportInternal(
        actionName: String,
        funcName: String?,
        invokeParams: String?,
        vararg extra: Pair<String, Any?>
    ) {
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        // Reporting is off whenever the launch module reports auto-test. With no launch module,
        // reporting goes ahead.
        if (launchModule != null && launchModule.isGlobalAutoTest) return
        val map = HashMap<String, Any?>()
        map["module"] = actionName
        map["event"] = funcName
        if (invokeParams != null) {
            map["combo_param"] = invokeParams
        }
        val accountInfo = accountInfo
        if (accountInfo != null) {
            map["combo_account"] = accountInfo
        }
        roleInfo?.let {
            map["combo_role"] = it
        }
        // Extras are written last, so an extra whose key matches a base field, such as "event",
        // overwrites it.
        for (param in extra) {
            map[param.first] = param.second
        }
        KibanaDataReport.getInstance().report(map)
    }

    private val accountInfo: String?
        get() {
            val loginData: IAccountModule.LoginData? =
                ComboInternal.accountChannelInternal()?.loginData
            // Null when there is no channel module or no login data, in which case combo_account
            // is left out of the report.
            return if (loginData != null) {
                val jsonObject = JSONObject()
                jsonObject.put("open_id", loginData.openId)
                jsonObject.put("account_type", loginData.accountType)
                jsonObject.put("data", loginData.data)
                jsonObject.put("guest", loginData.guest)
                // is_new_register is added only when isNewAccount is non-null, so otherwise the
                // key is absent instead of null.
                loginData.isNewAccount?.let { jsonObject.put("is_new_register", it) }
                jsonObject.toString()
            } else {
                null
            }
        }

    fun init() {}
}
