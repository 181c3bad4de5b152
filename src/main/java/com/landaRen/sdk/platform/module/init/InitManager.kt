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

    /**
     * The account now has a bound phone. The tree registers no game callback for this, so it is
     * logged.
     */
    fun callBindCallback(uid: String?) = LogUtils.d("account $uid has a bound phone")

    /**
     * The account now has a real name. The tree registers no game callback for this, so it is
     * logged.
     */
    fun callRealNameCallback(uid: String?) = LogUtils.d("account $uid has a real name")

    /**
     * A guest was bound to an account in the user centre's page. The tree registers no game
     * callback for this, so it is logged.
     */
    fun callUserCenterCallback(guestId: String?, aid: String?, token: String?) =
        LogUtils.d("guest $guestId was bound to account $aid in the user centre")
}
