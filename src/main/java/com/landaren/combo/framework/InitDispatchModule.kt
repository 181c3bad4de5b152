package com.landaren.combo.framework

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IInitDispatchModule
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.HostConfig

/**
 * Hands the game's environment, game biz and language to every module, then asks for the
 * remote config of that environment; with the language known, fetches the fonts and tells the
 * attribution module that the game has started.
 */
internal object InitDispatchModule : IInitDispatchModule {
    override fun setEnvironmentForInit(env: String) {
        setEnvironment(env.toInt())
    }

    override fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String) {
        SDKInfo.getCallerInfo().gameBiz = gameBiz
        setEnvironment(env)
    }

    override fun setLanguageForInit(lang: String) {
        SDKInfo.getCallerInfo().language = lang
        ModulesManager.modules().forEach { it.setLanguage(lang) }
        ComboFontManager.downloadFont(ComboApplication.getContext(), ConfigCenter.runtimeConfig().load("app_id") ?: "")
        ComboInternal.attributionInternal()?.onGameInit()
    }

    private fun setEnvironment(env: Int) {
        HostConfig.setEnv(env)
        ModulesManager.modules().forEach { it.setEnvironment(env) }
        ConfigCenter.fetchProdConfig()
    }
}
