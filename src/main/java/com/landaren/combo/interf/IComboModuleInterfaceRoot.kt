/*
 * Base of each module; ComboInternal and InitDispatchModule call these methods.
 */
package com.landaren.combo.interf

import android.app.Application

interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
