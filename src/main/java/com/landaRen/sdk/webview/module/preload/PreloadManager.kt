package com.landaRen.sdk.webview.module.preload

import android.app.Activity
import android.net.Uri
import com.landaRen.sdk.webview.MiHoYoWebview
import com.torvinor.support.base.HostConfig

/**
 * Loads the game's pages of an environment ahead of time, in the named web view
 * "preload_webview_name", which the game may show later.
 */
object PreloadManager {
    const val PRELOAD_NAME = "preload_webview_name"
    const val PRELOAD_PATH = "/webview/preload"

    var env: String? = null
    var gameBiz: String? = null

    fun load(activity: Activity) {
        val url = Uri.parse(HostConfig.server() + PRELOAD_PATH).buildUpon()
            .appendQueryParameter("env", env ?: "")
            .appendQueryParameter("game_biz", gameBiz ?: "")
            .build().toString()
        MiHoYoWebview.init(activity, PRELOAD_NAME)
        MiHoYoWebview.load(PRELOAD_NAME, url)
    }
}
