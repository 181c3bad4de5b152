/*
 * Launch module's internal side: sets and reads the global auto-test flag.
 */
package com.landaren.combo.interf

interface ILaunchModuleInternal : IComboModuleInterfaceRoot {
    fun setGlobalAutoTest(params: String?)

    val isGlobalAutoTest: Boolean
}
