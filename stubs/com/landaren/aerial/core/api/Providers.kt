// Stand-in for the maker's attribution library core (not available here): the types the host
// gives it: parameter providers and the event listener.
package com.landaren.aerial.core.api

import android.content.Context
import com.landaren.aerial.core.bean.AerialEvent

/**
 * A parameter sent with every event, read when the event is sent.
 */
abstract class AbstractParamProvider {
    abstract val key: String
    abstract val value: String?
}

/**
 * A parameter a region adds, started with the library.
 */
interface IExtraParamProvider {
    fun init(context: Context)

    val key: String

    fun getValue(): String?
}

interface IAerialEventListener {
    fun onReceiveEvent(event: AerialEvent, msg: String)
}
