/*
 * Extends the caller's config with OAID and timezone extra-param providers before passing it to
 * doInit. The other overrides forward unchanged to AbstractAerial's do* methods.
 */
package com.landaren.aerial.cn

import com.landaren.aerial.cn.provider.CnOaidParamProvider
import com.landaren.aerial.cn.provider.CnTimezoneParamProvider
import com.landaren.aerial.core.AbstractAerial
import com.landaren.aerial.core.AerialConfig

object AerialCN: AbstractAerial() {

    override fun init( config: AerialConfig) {
        // add oaid and timezone provider
        val finalConfig = AerialConfig.Builder.buildUpon(config)
            .addExtraParamProvider(CnOaidParamProvider())
            .addExtraParamProvider(CnTimezoneParamProvider())
            .build()

        // doInit gets the rebuilt config, not the original, so both providers are always
        // registered.
        doInit(finalConfig)
    }

    override fun reportAttribution(json: String) {
        doReportAttribution(json)
    }

    override fun reportAttribution(map: Map<String, String>) {
        doReportAttribution(map)
    }

    override fun updateProviderValue(key: String, value: String) {
        doUpdateProviderValue(key, value)
    }

}
