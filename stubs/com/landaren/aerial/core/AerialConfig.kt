// Stand-in for the maker's attribution library core (not available here): its start-up config.
package com.landaren.aerial.core

import android.content.Context
import android.util.Log
import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.api.IExtraParamProvider

class AerialConfig private constructor(
    val context: Context,
    val providers: List<AbstractParamProvider>,
    val sdkParam: SDKParam,
    val area: String,
    val env: String,
    val logLevel: Int,
    val listeners: List<IAerialEventListener>,
    val extraProviders: List<IExtraParamProvider>,
) {
    class Builder(
        private val context: Context,
        private val providers: List<AbstractParamProvider>,
        private val sdkParam: SDKParam,
    ) {
        private var area = "cn"
        private var env = "prod"
        private var logLevel = Log.INFO
        private val listeners = ArrayList<IAerialEventListener>()
        private val extraProviders = ArrayList<IExtraParamProvider>()

        fun setArea(area: String) = apply { this.area = area }

        fun setEnv(env: String) = apply { this.env = env }

        fun setLogLevel(level: Int) = apply { logLevel = level }

        fun registerListener(listener: IAerialEventListener) = apply { listeners.add(listener) }

        fun addExtraParamProvider(provider: IExtraParamProvider) = apply { extraProviders.add(provider) }

        fun build() = AerialConfig(
            context.applicationContext, providers.toList(), sdkParam, area, env, logLevel,
            listeners.toList(), extraProviders.toList()
        )

        companion object {
            @JvmStatic
            fun buildUpon(config: AerialConfig): Builder =
                Builder(config.context, config.providers, config.sdkParam).apply {
                    area = config.area
                    env = config.env
                    logLevel = config.logLevel
                    listeners.addAll(config.listeners)
                    extraProviders.addAll(config.extraProviders)
                }
        }
    }
}

class SDKParam(val appId: String)
