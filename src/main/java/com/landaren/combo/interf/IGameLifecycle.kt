package com.landaren.combo.interf

/**
 * The game's own lifecycle as a module sees it.
 */
interface IGameLifecycle {
    fun onGameInit()

    fun onGameEnter(userId: String, region: String)

    fun onGameExit()
}
