/*
 * Shows a waiting page while a real-person ticket is confirmed, then reports the outcome to the
 * activity that launched it. navigate starts SdkActivity for a result, with this class named in
 * the "model" extra and the ticket and action added as extras. The constructor reads those extras
 * back, installs WaitResultLayout and starts a countdown that ticks once per second on the main
 * looper. One second later it confirms the ticket from a Timer thread. On success the page sets
 * RESULT_OK and closes, on a failed confirmation it closes with no result set here, and if the
 * countdown reaches zero it sets RESULT_FAILED.
 */
package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Timer
import java.util.TimerTask

class WaitResultActivity(activity: SdkActivity, intent: Intent) :
    BaseActivity(activity, intent) {

    companion object {
        //runtime Director
        @JvmField
        var m__m: RuntimeDirector? = null

        //runtime Director of the companion
        private var runtimeDirector: RuntimeDirector? = null

        // requestCode
        const val REQUEST_CODE = 677

        //resultCode
        const val RESULT_OK = 100
        /**
         * These codes are this class's own values, 100 and 101, so callers must compare against
         * them and not against Activity.RESULT_OK, which is -1.
         */
        const val RESULT_FAILED = 101

        fun navigate(context: Activity, ticket: String, action: String) {
            // navigate checks the private runtimeDirector and not m__m, so a director placed in
            // m__m does not redirect this call.
            val director = runtimeDirector
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, context, ticket, action)
                return
            }

            Intent(context, SdkActivity::class.java).apply {
                putExtra("model", WaitResultActivity::class.java.name)
                putExtra("ticket", ticket)
                putExtra("action", action)
            }.let {
                context.startActivityForResult(it, REQUEST_CODE)
            }
        }
    }

    /**
     * The handler shows the current value and then decrements it, so the ticks display 30 down to
     * 1, and the tick that finds 0 comes about 30 seconds after the first and times the page out.
     */
    private var countDown = 30

    private lateinit var mTimeHandler: Handler

    /**
     * A missing ticket becomes an empty string, but a missing action stays null and later takes
     * the service's bind default.
     */
    init {

        (intent.extras?.getString("ticket") ?: "")
            .let { ticket ->
                intent.extras?.getString("action")
                    .let { action ->
                        WaitResultLayout(activity).let { layout ->
                            run {
                                // set layout
                                activity.setContentView(layout)
                            }

                            // 启动handler
                            mTimeHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
                                //runtime Director
                                var m__m: RuntimeDirector? = null

                                override fun handleMessage(msg: Message): Boolean {
                                    val director = m__m
                                    if (director != null && director.isRedirect(0)) {
                                        return director.invocationDispatch(0, this, msg) as Boolean
                                    }

                                    if (countDown > 0) {
                                        layout.refreshTime(countDown--)
                                        // Each tick queues the next one a second later, so the
                                        // chain runs until countDown reaches 0 or the queue is
                                        // cleared.
                                        mTimeHandler.sendMessageDelayed(Message.obtain(), 1000)
                                    } else {
                                        // timeout
                                        mSdkActivity.setResult(RESULT_FAILED)
                                        mSdkActivity.finish()
                                    }

                                    // Returning false means the Handler's own handleMessage also
                                    // runs, and for a plain Handler that method does nothing.
                                    return false
                                }
                            }).apply {
                                // The first tick is queued inside apply, before mTimeHandler is
                                // assigned. handleMessage reads mTimeHandler, and this still works
                                // because the looper handles the message later, not inside
                                // sendMessage.
                                sendMessage(Message.obtain())
                            }

                            //确认ticket 1S后启动
                            Timer().schedule(object : TimerTask() {
                                //runtime Director
                                var m__m: RuntimeDirector? = null

                                override fun run() {

                                    val director = m__m
                                    if (director != null && director.isRedirect(0)) {
                                        director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                                        return
                                    }

                                    // This runs on the Timer's background thread, so the
                                    // confirmation request starts off the main thread one second
                                    // after the countdown begins.
                                    confirmRealPerson(
                                        ticket,
                                        action
                                    )
                                }

                            }, 1000)

                        }
                    }
            }
    }

    private fun confirmRealPerson(ticket: String, actionType: String?) {

        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ticket, actionType)
            return
        }

        // Success and error both close the page, but only success calls setResult; the error path
        // logs the error and records tracker event 7 instead.
        RealPeopleService.confirmRealPerson(ticket, actionType)
            .subscribe(object : SimpleSubscriber<Any>() {
                //runtime Director
                var m__m: RuntimeDirector? = null

                override fun call(t: Any?) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, t)
                        return
                    }
                    MDKTracker.traceRealPeople(6)
                    mSdkActivity.setResult(RESULT_OK)
                    mSdkActivity.finish()
                }

                override fun onError(e: Throwable?) {
                    val director = m__m
                    if (director != null && director.isRedirect(1)) {
                        director.invocationDispatch(1, this, e)
                        return
                    }
                    super.onError(e)
                    ComboLog.i("confirm realperson err: ${e?.message}")
                    MDKTracker.traceRealPeople(7)
                    mSdkActivity.finish()
                }
            })
    }

    // The countdown stops with the page, so a finished page is not timed out again.
    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending message and callback on this handler, which ends the
        // tick chain.
        mTimeHandler.removeCallbacksAndMessages(null)
    }

    override fun interceptBackPressed(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as Boolean
        }

        // On the normal path every back press gets true, whatever the state of the countdown or
        // the request.
        return true
    }
}
