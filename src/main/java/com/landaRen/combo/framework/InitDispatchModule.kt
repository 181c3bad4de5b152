package com.landaren.combo.framework

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IInitDispatchModule
import com.torvinor.support.base.H

/**
 * Hands the game's environment, game biz and language to every module, then asks for the
 * remote config of that environment.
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
    }

    private fun setEnvironment(env: Int) {
        H.setEnv(env)
        ModulesManager.modules().forEach { it.setEnvironment(env) }
        ConfigCenter.fetchProdConfig()
    }
}
