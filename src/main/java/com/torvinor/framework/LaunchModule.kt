/*
 * Exposes launch-time helpers behind string function names: auto-test flags, permission and
 * notification checks, local notifications, free disk space, URL opening and the user agreement
 * dialog. Dispatcher maps each name to a method here, and most of those forward to
 * LaunchHandler.instance or to the UA module from ComboInternal.uaInternal(). invoke runs calls
 * that return nothing and, for those that reply later, wraps the caller's index in a
 * DefaultInvokeCallback. invokeReturn answers at once with a string. Both turn null params into ""
 * before any handler runs.
 */
package com.torvinor.framework

import android.app.Application
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.launch.LaunchHandler
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal

/**
 * launch 模块
 *
 */
object LaunchModule : ILaunchModuleInternal {

    /**
     * These strings are the names Dispatcher matches. IS_PERMISSION_OPEN, IS_NOTIFICATION_OPEN and
     * GET_DISK_FREE_SPACE are served only by invokeReturn, and the other ten only by invoke.
     */
    const val ENABLE_AUTO_TEST = "enable_auto_test"
    const val SHOW_USER_AGREEMENT = "show_user_agreement"
    const val SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters"
    const val ENABLE_ALL_AUTO_TEST = "enable_all_auto_test"
    const val ENABLE_UI_AUTO_TEST = "enable_ui_auto_test"
    const val IS_PERMISSION_OPEN = "is_permission_open"
    const val REQUEST_PERMISSION = "request_permission"
    const val IS_NOTIFICATION_OPEN = "is_notification_open"
    const val GET_DISK_FREE_SPACE = "get_disk_free_space"
    const val OPEN_NOTIFICATION_SETTING = "open_notification_setting"
    const val SHOW_NOTIFICATION = "show_notification"
    const val DEL_NOTIFICATION = "del_notification"
    const val OPEN_URL = "open_url"

    /**
     * 打开网页
     */
    fun openUrl(params: String?) {
        LaunchHandler.instance.openUrl(params)
    }

    /**
     * 设置的是否开启自动化测试标识
     */
    override fun setGlobalAutoTest(params: String?) {
        // toBoolean gives true only for "true" in any letter case, so "1", "yes", "" or null all
        // clear the flag rather than leaving it as it was.
        LaunchHandler.instance.globalAutoTest = params.toBoolean()
    }

    /**
     * 检查的是否开启自动化测试标识
     */
    override val isGlobalAutoTest: Boolean
        get() = LaunchHandler.instance.globalAutoTest

    /**
     * 用于自动化侧，开启UA模块下的自动化配置标识
     */
    fun enableAutoTest(params: String?) {
        // If uaInternal() returns null, the skip flag is not set anywhere. It uses the same parse
        // rule as setGlobalAutoTest, where only "true", ignoring case, enables it.
        ComboInternal.uaInternal()?.setSkipFlag(params.toBoolean())
    }

    /**
     * 用于ui自动化测试
     */
    fun enableUiAutoTest(params: String?) {
        // parseBoolean also accepts only "true", ignoring case; any other text, including "",
        // passes false.
        LaunchHandler.instance.addHeaderForUiTest(java.lang.Boolean.parseBoolean(params))
    }

    /**
     * 是否开启权限
     */
    fun isPermissionOpen(params: String?): Boolean {
        return LaunchHandler.instance.isPermissionOpen(params)
    }

    /**
     * 请求权限
     *
     * @param callback 异步回调句柄
     */
    fun requestPermission(params: String?, callback: IInvokeCallback) {
        LaunchHandler.instance.requestPermission(params, callback)
    }

    /**
     * 是否开启通知
     */
    fun isNotificationOpen(): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(SDKConfig.getInstance().activity)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    /**
     * 获取当前磁盘可用空间
     */
    fun getDiskFreeSpace(): String {
        // File.freeSpace is in bytes, so the result is a decimal byte count such as "5368709120".
        // It is a String because invokeReturn hands every answer back as text.
        return Environment.getExternalStorageDirectory().freeSpace.toString()
    }

    /**
     * 通过 setting 开启通知
     */
    fun openNotificationSetting() {
        LaunchHandler.instance.openNotificationSetting()
    }

    /**
     * 展示本地通知
     */
    fun showNotification(params: String?) {
        LaunchHandler.instance.showNotification(params)
    }

    /**
     * 删除本地通知
     */
    fun deleteNotification(params: String?) {
        LaunchHandler.instance.delNotification(params)
    }

    /**
     * 获取 UA 的响应
     */
    fun showUserAgreement(callback: IInvokeCallback) {
        val ua = ComboInternal.uaInternal()
        // When uaInternal() is null, nothing is shown and callback is never invoked. Otherwise the
        // UA code and message reach the caller unchanged.
        ua?.show(object : IUAModule.IUACallback {
            override fun onResult(code: Int, message: String) {
                callback.callback(code, message)
            }
        })
    }

    /**
     * 获取带参数的 UA 的响应
     */
    fun showUserAgreementWithParams(params: String?, callback: IInvokeCallback) {
        val ua: IUAModuleInternal? = ComboInternal.uaInternal()
        // params must not be null, because !! throws NullPointerException. Dispatcher always
        // passes at least "".
        ua?.showWithParams(params!!, object : IUAModule.IUACallback {
            override fun onResult(code: Int, message: String) {
                callback.callback(code, message)
            }
        })
    }

    /**
     * These interface hooks do nothing. LaunchModule holds no state of its own, and the auto-test
     * flags are read and written through LaunchHandler.instance.
     */
    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become "", so handlers below never receive null.
            val variableParams = params ?: ""

            when (functionName) {
                ENABLE_AUTO_TEST -> enableAutoTest(variableParams)
                ENABLE_ALL_AUTO_TEST -> setGlobalAutoTest(variableParams)
                OPEN_URL -> openUrl(variableParams)
                // Calls that answer later get a DefaultInvokeCallback carrying the caller's index
                // and this function name.
                SHOW_USER_AGREEMENT -> showUserAgreement(DefaultInvokeCallback(index, SHOW_USER_AGREEMENT))
                ENABLE_UI_AUTO_TEST -> enableUiAutoTest(variableParams)
                SHOW_USER_AGREEMENT_WITH_PARAMETERS -> showUserAgreementWithParams(variableParams, DefaultInvokeCallback(index, SHOW_USER_AGREEMENT_WITH_PARAMETERS))
                REQUEST_PERMISSION -> requestPermission(variableParams, DefaultInvokeCallback(index, REQUEST_PERMISSION))
                OPEN_NOTIFICATION_SETTING -> openNotificationSetting()
                SHOW_NOTIFICATION -> showNotification(variableParams)
                DEL_NOTIFICATION -> deleteNotification(variableParams)

                else -> {
                    // For an unknown name, a negative index gets no reply. Otherwise code -10 goes
                    // back under an empty function name, with a message such as "no such method:
                    // foo found in combo."
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            -10,
                            "no such method: ${functionName} found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val variableParams = params ?: ""

            when (functionName) {
                // Boolean results become the text "true" or "false".
                IS_PERMISSION_OPEN -> return isPermissionOpen(variableParams).toString()
                IS_NOTIFICATION_OPEN -> return isNotificationOpen().toString()
                GET_DISK_FREE_SPACE -> return getDiskFreeSpace()
            }
            // An unknown name gets a JSON error whose ret is the string "-10", unlike the integer
            // -10 that invoke sends. The class named is Dispatcher's,
            // "com.torvinor.framework.LaunchModule$Dispatcher".
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }

    }
}
