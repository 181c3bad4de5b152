/*
 * Runs a scan-to-login flow through one shared instance. open checks that a user is logged in,
 * then starts a capture activity whose config is built by reflection and whose scan callback is a
 * dynamic proxy that routes results to deal. deal checks the scanned URI's app_id and ticket
 * against the environment and sends a signed scanQRCode request. On success it asks the user to
 * confirm, and confirming calls login, which posts a signed confirmQRCode request carrying the
 * user's raw data.
 */
package com.landaren.combo.account

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * def: 管理二维码的打开、扫码，二维码结果的处理，登陆等相关逻辑
 * 一个单例对象
 */

class QRManager private constructor() : Serializable {
    /**
     * open: 打开扫描的页面
     */
    fun open(ext: String?) {
        // Scanning needs a logged-in user; without one only a toast appears and no activity
        // starts.
        if (SDKData.instance.userData == null) {
            ToastUtils.show(PlatformTools.getString("combo_login_first"))
            return
        }

        // Only for channel id 1, a user whose data has guest set to true is refused.
        if (SDKInfo.getChannelId() == 1) {
            if (SDKData.instance.userData?.getDataByKey("guest") == true) {
                ToastUtils.show(PlatformTools.getString("combo_guest_scan_invalid"))
                return
            }
        }

        // Any exception from the reflective lookups or from starting the activity is logged as a
        // warning and swallowed, so the user sees neither a scanner nor a toast.
        try {
            val captureActivity = ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity")
            val intent = Intent(SDKConfig.getInstance().activity, captureActivity)
            // 通过反射构造 config 对象
            val config = ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig")
            // Full-screen scanning is turned off.
            ReflectionUtils.invokeMethod(config, "setFullScreenScan", arrayOf<Class<*>>(Boolean::class.java), arrayOf<Any?>(false))
            // The ScanResult interface is implemented at runtime by a proxy whose handler is the
            // object below; every method called on it, whatever its name, ends in deal.
            ReflectionUtils.invokeMethod(config, "setScanResult", arrayOf<Class<*>>(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult")), arrayOf<Any?>(ReflectionUtils.newInstanceInterface(QRManager::class.java.classLoader, "com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult", object : ScanResultProxy {
                override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
                    // 处理扫描结果（在界面上显示）
                    if (args == null) {
                        // With no arguments, deal gets null for both the scanned text and the
                        // finish handle.
                        deal(null, ext, null)
                    } else {
                        // The first argument is taken as the scanned text and the second as the
                        // handle on which onValid or onInvalid is later invoked.
                        deal(args[0], ext, args[1])
                    }
                    // The proxy returns null for every call.
                    return null
                }
            })))
            // UINoticeWords is built through its seven-String constructor. All parameters share
            // one type, so swapping two strings would not fail and would only show the wrong text.
            ReflectionUtils.invokeMethod(config, "setNoticeWords", arrayOf<Class<*>>(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.UINoticeWords")),
                    arrayOf<Any?>(ReflectionUtils.newInstance(
                            "com.torvinor.module.platform.zxing.bean.UINoticeWords",
                            arrayOf<Class<*>>(String::class.java,
                                    String::class.java,
                                    String::class.java,
                                    String::class.java,
                                    String::class.java,
                                    String::class.java,
                                    String::class.java),
                            arrayOf<Any?>(PlatformTools.getString("combo_qrcode_title"),
                                    PlatformTools.getString("combo_go_setting"),
                                    PlatformTools.getString("combo_qrcode_notice_scan"),
                                    PlatformTools.getString("file_upload_setting_camera_title"),
                                    PlatformTools.getString("combo_qrcode_notice_permission"),
                                    PlatformTools.getString("combo_platform_cancel"),
                                    PlatformTools.getString("scan_tips_request_camera_permission"))
                    )))
            // The config travels as a Serializable extra under the key read from the Constant
            // class's static field.
            intent.putExtra(ReflectionUtils.getStaticFieldValue("com.torvinor.module.platform.zxing.common.Constant", "INTENT_ZXING_CONFIG") as String,
                    config as Serializable)
            SDKConfig.getInstance().activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("QRManager.open", e)
        }
    }

    /**
     * def: 二维码结果的处理
     * @param data
     * @param ext
     * @param scanFinish
     */
    private fun deal(data: Any?, ext: String?, scanFinish: Any?) {
        // The scanned text is read as a URI whose query carries app_id, ticket and app_name.
        val uri = Uri.parse(data as String?)
        val appId = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val appName = uri.getQueryParameter("app_name")
        // The code is rejected when app_id is empty or differs from the configured appId's string
        // form, or when ticket is empty. For example, app_id=12 passes only if appId prints as 12.
        if (TextUtils.isEmpty(appId) || appId != SDKInfo.getEnvInfo().appId.toString() || TextUtils.isEmpty(ticket)) {
            ToastUtils.show(PlatformTools.getString("combo_invalid_qrcode"))
            // The scanner is told the code is invalid through its no-argument onInvalid.
            ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
            return
        }

        // ts is in whole seconds, so 1700000123456 ms becomes 1700000123.
        val params: HashMap<String, Any?> = hashMapOf(
                "app_id" to Integer.parseInt(appId),
                "ticket" to ticket,
                "device" to SDKInfo.deviceId(),
                "ts" to System.currentTimeMillis() / 1000
        )
        // The sign is added after the four fields, so it covers them and not itself.
        params["sign"] = Tools.signNew(params, SDKInfo.getEnvInfo().appKey)
        // The server checks the ticket first, and only its success leads to the confirmation
        // dialog.
        ComboNetClient.default().requestWithUrlId("scanQRCode").withRequestConfig { it.post(params) }.enqueue(
                object : ComboResponseCallback<Any>() {
                    override fun onSuccess(response: Any?) {
                        // The scanner learns the code was accepted before the dialog is shown.
                        ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
                        // set the dialog
                        val dialog: EnsureTwoBtnDialog = EnsureTwoBtnDialog(SDKConfig.getInstance().activity,
                                String.format(PlatformTools.getString("combo_ensure_login_tips"), appName), PlatformTools.getString("combo_platform_cancel"), PlatformTools.getString("combo_ensure_login"))
                        dialog.setRightCallback {
                                    // Confirming sends login with the same app id and ticket plus
                                    // the ext given to open; ticket cannot be empty here because
                                    // of the earlier check.
                                    login(Integer.parseInt(appId), ticket!!, ext)
                                    dialog.dismiss()
                                }
                        // Cancelling only closes the dialog, so no confirmation request is sent.
                        dialog.setLeftCallback { dialog.dismiss() }
                        dialog.show()
                    }

                    override fun onFailure(errCode: Int, t: Throwable) {
                        // Any failure of the ticket check is shown to the user as an expired code.
                        ToastUtils.show(PlatformTools.getString("combo_expired_qrcode"))
                        ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
                    }
                }
        )
    }

    /**
     * def:  登陆二维码
     * @param appId
     * @param ticket
     * @param ext
     */
    internal fun login(appId: Int, ticket: String, ext: String?) {
        // A null or empty ext is sent as an empty string.
        val newExt = if (TextUtils.isEmpty(ext)) "" else ext
        // The nested payload carries the protocol tag, the user's raw data JSON and the ext.
        val payload = hashMapOf(
            "proto" to "Combo",
            "raw" to rawData,
            "ext" to newExt
        )
        val params = hashMapOf<String, Any?>(
            "app_id" to appId,
            "ticket" to ticket,
            "device" to SDKInfo.deviceId(),
            "payload" to payload,
            "ts" to System.currentTimeMillis() / 1000
        )
        // 计算签名
        val tempParams = HashMap<String, Any?>(params)
        // Signing uses a flat copy in which payload is replaced by the dotted keys payload.proto,
        // payload.raw and payload.ext.
        tempParams.remove("payload")
        tempParams["payload.proto"] = payload["proto"]
        tempParams["payload.raw"] = payload["raw"]
        tempParams["payload.ext"] = payload["ext"]

        // The sign is computed over the flattened copy but stored in params, which still sends
        // payload as a nested map.
        params["sign"] = Tools.signNew(tempParams, SDKInfo.getEnvInfo().appKey)
        // 发送请求
        ComboNetClient.default().requestWithUrlId("confirmQRCode")
                .withRequestConfig { it.post(params) }.enqueue(object : ComboResponseCallback<Any>() {
                    override fun onSuccess(response: Any?) {
                        // set the toast
                        ToastUtils.show(PlatformTools.getString("combo_qrcode_success"))
                    }

                    override fun onFailure(errCode: Int, t: Throwable) {
                        // set the toast
                        ToastUtils.show(PlatformTools.getString("combo_qrcode_failed"))
                    }
                })
    }

    /**
     * def: 获得登录后返回的相关数据
     */
    private val rawData: String
        get() {
            // raw stays empty if building the JSON throws in the branch with no channel data.
            var raw = ""
            val module: IChannelModule? = ComboInternal.accountChannelInternal()
            // The account channel module is used through ICNChannelModule to reach its QR raw
            // data.
            val moduleImpl = module as ICNChannelModule
            val data = moduleImpl.qrCodeRawData
            // An empty channel map, such as BaseChannelAccountModule returns, means the user's
            // data JSON is used alone.
            if (data.isEmpty()) {
                try {
                    raw = JSONObject(SDKData.instance.userData!!.toDataJSON()).toString()
                } catch (e: Exception) {
                    ComboLog.e("get raw data error", e)
                }
            } else {
                // Otherwise channel entries are merged over the user's data, so on a shared key
                // the channel value wins. For example, user {a:1,b:2} plus channel {b:3} gives
                // {a:1,b:3}.
                val tempData = SDKData.instance.userData!!.toDataJSON().toMutableMap()
                tempData.putAll(moduleImpl.qrCodeRawData)
                raw = JSONObject(tempData).toString()
            }
            return raw
        }

    private object Holder {
        /**
         * Holds the one QRManager made by the private constructor, which instance exposes.
         */
        val holder: QRManager = QRManager()
    }

    /**
     * The handler must be Serializable so the proxied ScanResult inside the config can be
     * serialized into the Intent extra. Because it captures its QRManager for deal, QRManager must
     * be Serializable as well.
     */
    interface ScanResultProxy : Serializable, InvocationHandler {
    }

    companion object {
        /**
         * 获取单例
         *
         * @return QRManager 单例
         */
        val instance: QRManager = Holder.holder
    }
}
