package com.landaren.combo.bridge

import android.app.Activity

/**
 * The game engine's side: it gives the game's current Activity and takes every answer and notify
 * meant for the game.
 */
interface ITransferBridge {
    fun getActivity(): Activity?

    fun callback(index: Int, result: String)

    fun notify(result: String)
}
