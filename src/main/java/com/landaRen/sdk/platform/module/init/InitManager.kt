package com.landaRen.sdk.platform.module.init

import android.text.TextUtils
import com.google.gson.Gson
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient

/**
 * The platform's init: the init config saved by an earlier run is taken at once, then the
 * server's is requested for the game and answered through InitResponseCallback.
 */
object InitManager {
    @Volatile
    private var init = false

    fun init(callback: InitCallback) {
        val config = MDKConfig.getInstance()
        config.activity?.let { activity ->
            val saved = PreferenceTools.getString(activity, "mdk_init_config")
            if (!TextUtils.isEmpty(saved)) {
                try {
                    config.initConfig = Gson().fromJson(saved, InitConfig::class.java)
                } catch (e: RuntimeException) {
                    LogUtils.w(e)
                }
            }
        }
        ComboNetClient.default().requestUrl(MdkDomain.initConfig).withRequestConfig {
            it.addQuery("game_key", config.gameConfig?.gameKey ?: "")
        }.enqueue(InitResponseCallback(object : InitCallback {
            override fun onSuccess() {
                init = true
                callback.onSuccess()
            }

            override fun onFailed(msg: String) {
                callback.onFailed(msg)
            }
        }))
    }

    /**
     * Whether init has answered the game.
     */
    fun isInit(): Boolean = init
}
