package com.landaren.combo.interf

/**
 * What MHYCombo.init hands the game's environment, game biz and language to.
 */
interface IInitDispatchModule {
    fun setEnvironmentForInit(env: String)

    fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String)

    fun setLanguageForInit(lang: String)
}
