/*
 * Reports attribution events through the Aerial SDK, which starts only after two things have
 * happened in either order: the remote config has enabled attribution and the game has signalled
 * init. `init` reads the app id from manifest metadata and registers the config callback.
 * `onGameInit` marks the game ready; whichever of the two comes second calls `initAerial`, which
 * builds the SDK config once from the stored app id, environment, area and cps values. Once the
 * config disables attribution, all reports are dropped. `Dispatcher` maps string-named external
 * calls onto `reportAttributionInvoke` and `setCpsInfo`.
 */
package com.landaren.combo.attribution

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.core.SDKParam
import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener
import org.json.JSONObject

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object AttributionModule : IAttributionModuleInternal {

    const val ATTR_APP_ID = "aerial_app_id"
    const val FUNC_REPORT_ATTRIBUTION = "report_event"
    const val FUNC_SET_CPS_INFO = "set_cps_info"

    const val EVENT_NAME = "event_name"

    const val EVENT_DETAIL = "event_detail"

    /**
     * aerial的appId
     */
    private var appId = ""

    private var appKey = ""

    private var appSecret = ""

    private var registerCps = ""

    private var cps = ""

    private var env = ""

    private var area = "cn"

    /**
     * Three states: 0 means the config is not ready yet, 1 means enabled and -1 means disabled.
     * Reports are blocked only at -1, so while the value is 0 they still reach
     * `AerialProxy.aerial` if it exists.
     */
    private val enable = AtomicInteger(0)
    /**
     * Remembers that `onGameInit` has run, so a config callback that arrives later can still start
     * Aerial.
     */
    private val isGameInit = AtomicBoolean(false)
    /**
     * Set by the first `initAerial` call, so the SDK config is built and the fingerprint listener
     * is registered just once.
     */
    private val isInitAerial = AtomicBoolean(false)

    /**
     * 保存registerCps与cps参数
     */
    fun setCpsInfo(registerCps: String?, cps: String?) {
        // Null or empty values are skipped, so this call cannot clear an earlier value. Stored
        // values feed the provider getters built in `initAerial`, and `updateProviderValue` pushes
        // them into an instance that is already running.
        if (!registerCps.isNullOrEmpty()) {
            AttributionModule.registerCps = registerCps
            AerialProxy.aerial?.updateProviderValue("register_cps", registerCps)
        }
        if (!cps.isNullOrEmpty()) {
            AttributionModule.cps = cps
            AerialProxy.aerial?.updateProviderValue("cps", cps)
        }
    }

    /**
     * 以原始字符串参数上报归因事件
     */
    fun reportAttributionInvoke(params: String?) {
        // Null params are sent as an empty string.
        if (enable.get() < 0) {
            return
        }
        AerialProxy.aerial?.reportAttribution(params ?: "")
    }

    override fun reportAttribution(eventName: String, params: Map<String, String>, isDefault: Boolean) {
        if (enable.get() < 0) {
            return
        }
        // Entries on the right of `plus` win, so a caller's own "event_name" key is replaced. For
        // example, {"event_name":"x"} reported as "login" is sent with event_name "login" and
        // isdefaultevent "1".
        val newMap = params.plus(mapOf(EVENT_NAME to eventName, "isdefaultevent" to if (isDefault) "1" else "0"))
        AerialProxy.aerial?.reportAttribution(newMap)
    }

    override fun reportLogin(params: Map<String, String>) {
        // The built-in login, pay and order events are all marked as default events.
        reportAttribution(InternalReportEvent.EVENT_LOGIN.eventName, params, true)
    }

    override fun reportPay(params: Map<String, String>) {
        reportAttribution(InternalReportEvent.EVENT_PAY_SUCCESS.eventName, params, true)
    }

    override fun reportOrder(params: Map<String, String>) {
        reportAttribution(InternalReportEvent.EVENT_CREATE_ORDER.eventName, params, true)
    }

    override fun init(context: Application) {
        prepareConfig(context)
        // When the config arrives after `onGameInit`, Aerial starts here; otherwise `onGameInit`
        // starts it later.
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                // Only a Boolean true enables attribution. A missing key or the string "true"
                // takes the disable branch and stops any instance that is already running.
                if (config["enable_attribution"] == true) {
                    enable.set(1)
                    if (isGameInit.get()) {
                        initAerial(context)
                    }
                } else {
                    enable.set(-1)
                    AerialProxy.aerial?.disable()
                }
            }
        })

    }

    /**
     * 初始化aerial
     */
    internal fun initAerial(context: Context) {
        // compareAndSet lets just one caller build the config, even if the config callback and
        // `onGameInit` run at the same moment.
        if (isInitAerial.compareAndSet(false, true)) {
            val config = AerialConfig.Builder(
                context,
                mutableListOf(
                    object : AbstractParamProvider() {
                        // Each value is computed in a getter, so every read sees the current
                        // fingerprint and cps fields, not the values at build time.
                        override val key: String
                            get() = "device_fp"
                        override val value: String?
                            get() = DeviceFPProxy.getInstance()?.obtain()
                    },
                    object : AbstractParamProvider() {
                        override val key: String
                            get() = "register_cps"
                        override val value: String
                            get() = registerCps
                    },
                    object : AbstractParamProvider() {
                        override val key: String
                            get() = "cps"
                        override val value: String
                            get() = cps
                    },
                ),
                SDKParam(appId = appId)
            ).setArea(area)
                .setEnv(env)
                .setLogLevel(Log.DEBUG)
                .registerListener(object : IAerialEventListener {
                    override fun onReceiveEvent(event: AerialEvent, msg: String) {
                        // The first init of the SDK also sends the activation event, which still
                        // passes the enable check.
                        if (event == AerialEvent.SDK_INIT_FIRST_TIME) {
                            reportAttribution(InternalReportEvent.EVENT_ACTIVE.eventName, emptyMap(), true)
                        }
                        // Every SDK event, the first-init one included, is forwarded to the trace
                        // report with the app id, environment and area for context.
                        val report = mapOf(
                            EVENT_NAME to event.name,
                            EVENT_DETAIL to msg,
                            ATTR_APP_ID to appId,
                            "environment" to env,
                            "is_aerial_event" to "1",
                            "area" to area,
                        )

                        KibanaDataReport.getInstance().report(report)
                    }
                }).build()

            AerialProxy.aerial?.init(config)
            // Fingerprint changes after init are pushed under the same "device_fp" key that the
            // provider uses.
            DeviceFPProxy.getInstance()?.registerFingerprintChangeListener(object : IFingerprintChangedListener {
                override fun onDeviceFingerprintChange(deviceFingerprint: String) {
                    AerialProxy.aerial?.updateProviderValue("device_fp", deviceFingerprint)
                }

            })
        }
    }

    private fun prepareConfig(context: Context) {
        try {
            val info =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Any exception here, including missing metadata, is caught and logged, and `appId`
            // keeps its previous value.
            val metaDataAppId = info.metaData.getString(ATTR_APP_ID)
            if (metaDataAppId.isNullOrEmpty()) {
                ComboLog.d("aerial app id is empty!")
                return
            }
            appId = metaDataAppId
        } catch (e: Exception) {
            ComboLog.w(e)
        }
    }

    override fun onGameInit() {
        isGameInit.set(true)
        // A positive value means the config has already arrived with attribution enabled; if it
        // has not arrived yet, the config callback starts Aerial instead.
        if (enable.get() > 0) {
            initAerial(ComboApplication.getContext())
        }
    }

    /**
     * For example, 5 maps to "prev", 7 to "dev", and 0 or 3 to "prod".
     */
    override fun setEnvironment(env: Int) {
        // 4、5为预发环境，6、7为测试环境，其余为正式环境
        when (env) {
            4, 5 -> {
                AttributionModule.env = "prev"
            }
            6, 7 -> {
                AttributionModule.env = "dev"
            }
            else -> {
                AttributionModule.env = "prod"
            }
        }

        // The area is recomputed on every call from the current config's oversea flag.
        area = if (ConfigCenter.currentConfig().isOversea) "os" else "cn"
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameExit() {
    }

    override fun setLanguage(lang: String) {
        // AttributionModule不需要使用此方法
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                FUNC_REPORT_ATTRIBUTION -> reportAttributionInvoke(params)
                FUNC_SET_CPS_INFO -> {
                    // Null or malformed params become an empty object, whose `optString` gives ""
                    // for both keys, so `setCpsInfo` then changes nothing.
                    val json = try {
                        JSONObject(params ?: "")
                    } catch (ex: Exception) {
                        JSONObject()
                    }
                    setCpsInfo(json.optString("register_cps"), json.optString("cps"))
                }
                else -> if (index >= 0) {
                    // Unknown names report code -10 through the callback, but only when a callback
                    // index is given (index >= 0).
                    DefaultInvokeCallback(index, functionName).callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        /**
         * Every call gets the -10 error JSON, because no function returns a value through this
         * path.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
    }
}
