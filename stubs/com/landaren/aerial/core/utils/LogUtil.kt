// Stand-in for the maker's attribution library core (not available here): its log, at the level
// the config sets.
package com.landaren.aerial.core.utils

import android.util.Log

object LogUtil {
    @Volatile
    var level = Log.INFO

    fun d(msg: String) {
        if (level <= Log.DEBUG) Log.d("aerial", msg)
    }
}
