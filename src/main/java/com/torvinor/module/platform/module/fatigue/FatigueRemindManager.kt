package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.landaren.combo.language.MultiLangManager

/**
 * Reminds the player to rest: play time counts from entering the game, stops while the app is in
 * the background, and at each of the login's reminder durations a reminder shows.
 */
object FatigueRemindManager {
    private val handler = Handler(Looper.getMainLooper())
    private var entity: FatigueRemindEntity? = null
    private var context: Context? = null

    /** Play time counted before the current run, in ms. */
    private var playedMs = 0L

    /** When the current run started; 0 while not counting. */
    private var runStart = 0L
    private var started = false

    private val remind = Runnable {
        val minutes = (playedTime() / 60_000L).toInt()
        context?.let {
            Toast.makeText(it, String.format(MultiLangManager.getString("combo_fatigue_remind"), minutes), Toast.LENGTH_LONG).show()
        }
        scheduleNext()
    }

    /**
     * A new login's reminders; the count starts again.
     */
    fun init(entity: FatigueRemindEntity?) {
        stop()
        this.entity = entity
        playedMs = 0L
    }

    fun start(context: Context) {
        if (started) return
        started = true
        this.context = context
        run()
    }

    fun pause() {
        if (runStart == 0L) return
        playedMs = playedTime()
        runStart = 0L
        handler.removeCallbacks(remind)
    }

    fun resume(context: Context) {
        if (!started || runStart != 0L) return
        this.context = context
        run()
    }

    fun stop() {
        handler.removeCallbacks(remind)
        started = false
        runStart = 0L
    }

    private fun run() {
        runStart = SystemClock.elapsedRealtime()
        scheduleNext()
    }

    private fun playedTime(): Long =
        playedMs + if (runStart == 0L) 0L else SystemClock.elapsedRealtime() - runStart

    private fun scheduleNext() {
        val played = playedTime()
        val next = entity?.durations?.map { it * 60_000L }?.filter { it > played }?.minOrNull() ?: return
        handler.postDelayed(remind, next - played)
    }
}
