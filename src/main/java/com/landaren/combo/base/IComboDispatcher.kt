package com.landaren.combo.base

/**
 * A module's way in for the game: `invoke` answers later through the call's index,
 * `invokeReturn` answers at once.
 */
interface IComboDispatcher {
    fun invoke(functionName: String, params: String?, index: Int)

    fun invokeReturn(functionName: String, params: String?): String
}
