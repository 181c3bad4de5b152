package com.landaren.combo.account.antiaddiction

import android.os.Handler
import android.os.Looper
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.account.ICNChannelModule
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

/**
 * The anti-addiction check while the game is played: every interval the channel gives, the
 * channel checks the player; a failed check ends the session. It runs from entering the game,
 * pauses in the background, and ends with the session; a channel with no interval never checks.
 */
class AntiIndulgenceManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var interval = -1L
    private var started = false

    private val check = Runnable {
        val channel = ComboLoginManager.accountModuleImpl
        if (channel == null || SDKData.getInstance().userData == null) {
            started = false
            return@Runnable
        }
        channel.checkAntiAddiction(object : ICNChannelModule.IAntiAddictionCallback {
            override fun onSuccess(result: JSONObject) {
                schedule()
            }

            override fun onFailed(code: Int, message: String) {
                started = false
                ComboLoginManager.forceLogout(message)
            }
        })
    }

    fun init() {
        interval = ComboLoginManager.accountModuleImpl?.antiAddictionIntervalTime() ?: -1L
    }

    fun start() {
        started = true
        schedule()
    }

    fun stop() {
        handler.removeCallbacks(check)
    }

    fun restart() {
        if (started) schedule()
    }

    private fun schedule() {
        handler.removeCallbacks(check)
        if (interval > 0) handler.postDelayed(check, interval)
    }

    companion object {
        private val instance = AntiIndulgenceManager()

        fun getInstance(): AntiIndulgenceManager = instance
    }
}
