/*
 * Counts the activities that are started across the app and notifies observers when the count
 * moves from 0 to 1 (foreground) or from 1 to 0 (background). init registers the activity
 * callbacks at most once, and observers may be added before or after it.
 */
package com.landaren.combo.framework

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its observers when the whole application goes to the background and comes back.
 */
object LifecycleObservable {
    interface ApplicationLifecycleCallback {
        fun onBackground()

        fun onForeground()
    }

    private val observers = CopyOnWriteArrayList<ApplicationLifecycleCallback>()
    /**
     * Activities between onStart and onStop; the other lifecycle callbacks are ignored.
     */
    private var started = 0
    private var registered = false

    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        observers.add(callback)
    }

    internal fun init(application: Application) {
        if (registered) return
        registered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Going from activity A to activity B starts B (1→2) before A stops (2→1), so no
                // event fires. Only the start that lifts the count from 0 fires foreground.
                if (started++ == 0) observers.forEach { it.onForeground() }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) observers.forEach { it.onBackground() }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
