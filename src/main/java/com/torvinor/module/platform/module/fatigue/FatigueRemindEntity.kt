package com.torvinor.module.platform.module.fatigue

import com.google.gson.annotations.SerializedName

/**
 * The play-time reminder the combo login gives: after how many minutes of play, counted from
 * entering the game, the player is reminded to rest.
 */
class FatigueRemindEntity(
    @SerializedName("durations")
    val durations: List<Int>? = null,
)
