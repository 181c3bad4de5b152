/*
 * Agreement module's internal side: a skip flag, and showing with params or token JSON.
 */
package com.landaren.combo.interf

interface IUAModuleInternal : IUAModule, IComboModuleInterfaceRoot {
    fun setSkipFlag(skip: Boolean)

    fun showWithParams(params: String, callback: IUAModule.IUACallback)

    fun showWithToken(tokenJson: String, callback: IUAModule.IUACallback)
}
