/*
 * Handles the result of the init request. A non-null config is logged, turned into JSON with
 * GsonUtils, saved to preferences under "mdk_init_config" when MDKConfig has an activity, and
 * stored as MDKConfig's initConfig. With no redirect, every path ends in initCallback.onSuccess(),
 * so the caller goes on even after a failure. Each override first checks m__m: if a
 * RuntimeDirector is set and redirects that method's index (0 or 1), the call goes to it and the
 * body is skipped.
 */
package com.landaRen.sdk.platform.module.init

import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * MDK 初始化接口的响应回调
 * */
internal class InitResponseCallback(
    private val initCallback: InitCallback
) : ComboResponseCallback<InitConfig>() {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null;

    }

    override fun onSuccess(response: InitConfig?) {

        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, response)

                return
            }
        }

        // A null response is answered as a failed request is: initConfig keeps its value.
        if (response == null) {
            initCallback.onSuccess()
            return
        }

        LogUtils.d("init config:$response")

        // 缓存配置
        val configJson = GsonUtils.toString(response)
        // With no activity there is no context for preferences, so the config is not cached and
        // only the in-memory initConfig is updated.
        if (MDKConfig.getInstance().activity != null) {
            PreferenceTools.saveString(
                MDKConfig.getInstance().activity, "mdk_init_config", configJson
            )
        }
        // This is set before initCallback.onSuccess() runs, so the callback can already read the
        // new config.
        MDKConfig.getInstance().initConfig = response

        initCallback.onSuccess()
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, errCode, t)

                return
            }
        }

        // 直接回调
        initCallback.onSuccess()
    }
}
