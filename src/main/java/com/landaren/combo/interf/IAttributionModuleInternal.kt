package com.landaren.combo.interf

/**
 * The attribution module as the framework and the pay flow see it: the game's lifecycle and the
 * attribution events.
 */
interface IAttributionModuleInternal : IComboModuleInterfaceRoot {
    fun onGameInit()

    fun onGameEnter(userId: String, region: String)

    fun onGameExit()

    fun reportAttribution(eventName: String, params: Map<String, String>, isDefault: Boolean)

    fun reportLogin(params: Map<String, String>)

    fun reportPay(params: Map<String, String>)

    fun reportOrder(params: Map<String, String>)
}
