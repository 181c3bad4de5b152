package com.torvinor.framework.trace

import com.landaren.combo.trace.KibanaDataReport

/**
 * The framework's milestones of a game session (the game asks for login, the channel login starts,
 * succeeds or fails, the combo login succeeds, the game is entered, the community login is offered):
 * each goes to the report server as module "framework" with the milestone as the event.
 */
object FrameworkTracker {
    const val GAME_CALL_LOGIN = "game_call_login"
    const val USER_CHANNEL_LOGIN = "user_channel_login"
    const val USER_CHANNEL_LOGIN_SUCCESS = "user_channel_login_success"
    const val USER_CHANNEL_LOGIN_FAILED = "user_channel_login_failed"
    const val COMBO_LOGIN_SUCCESS = "combo_login_success"
    const val GAME_ENTER_GAME = "game_enter_game"
    const val BBS_SUPPORT = "bbs_support"

    @JvmStatic
    fun log(event: String) {
        KibanaDataReport.getInstance().report(mapOf("module" to "framework", "event" to event))
    }
}
