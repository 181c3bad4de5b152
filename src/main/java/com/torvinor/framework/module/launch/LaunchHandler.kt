/*
 * Routes host requests to Android: showing and removing notifications, opening the app's
 * notification settings, opening URLs in a matching app or a browser, checking and requesting
 * runtime permissions, and adding a UI-test header to HTTP requests. One shared instance, reached
 * through the companion's instance, holds the state these paths share. A permission request stores
 * its callback under a request code from 1000 to 1999, and onRequestPermissionsResult looks that
 * callback up and reports 0, 1 or 2. openUrl tries an app deep link through openAppOrChrome and
 * falls back to openChrome when no deep link fits or launching the app fails.
 */
package com.torvinor.framework.module.launch

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.text.TextUtils
import android.util.SparseArray
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.PermissionUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class LaunchHandler private constructor() {

    // 是否开启自动化测试
    var globalAutoTest: Boolean = false

    /**
     * Keys are path fragments searched for in the URL, and values are deep-link prefixes;
     * getUrlValue's result is appended to the matching prefix.
     */
    private val mysUrls: LinkedHashMap<String, String> =
        linkedMapOf(
            "article/" to "mihoyobbs://article/",
            "topicDetail/" to "mihoyobbs://topic/",
            "accountCenter/" to "mihoyobbs://user/",
        )

    /**
     * Package names given to openAppOrChrome, so the deep-link intent resolves only inside that
     * app.
     */
    private val MHY_APP_PACKAGE = "com.landaren.hyperion"
    private val HYL_APP_PACKAGE = "com.landaren.hoyolab"

    fun showNotification(params: String?) {
        try {
            // A missing id gives 0 and a missing title or content gives an empty string, because
            // optInt and optString return defaults.
            val json = JSONObject(params)
            NotificationUtils.show(
                ComboApplication.getContext(),
                json.optInt("id"),
                json.optString("title"),
                json.optString("content"),
                true,
                "",
                "",
                "",
                null
            )
        } catch (e: JSONException) {
            ComboLog.e("show notification error", e)
        }
    }

    fun delNotification(params: String?) {
        try {
            // The result is discarded; the call only makes a non-numeric string throw, so no
            // notification is removed and the error is logged instead.
            params?.toInt()
            NotificationUtils.delNotification(
                ComboApplication.getContext(),
                FrameworkTools.stringToIntSafely(params, 0)
            )
        } catch (e: NumberFormatException) {
            ComboLog.e("params is not num", e)
        }
    }

    fun openNotificationSetting() {
        val intent = Intent()
        val context = ComboApplication.getContext()
        val applicationContext = context.applicationContext
        val packageName = applicationContext.packageName
        if (VERSION.SDK_INT < VERSION_CODES.DONUT) {
            TODO("VERSION.SDK_INT < DONUT")
        }
        val uid = context.applicationInfo.uid
        // From Android O the settings screen reads the platform extra keys; older versions read
        // app_package and app_uid.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", uid)
        }
        SDKConfig.getInstance().activity.startActivity(intent)
    }

    fun openUrl(url: String?) {
        // These links are checked before the path keys; the whole URL is URL-encoded into an
        // openURL deep link.
        if (url != null && url.contains("hoyolab.com")) {
            openAppOrChrome(url, "hoyolab://openURL?url=" + URLEncoder.encode(url), HYL_APP_PACKAGE)
            return
        }
        // The map keeps insertion order, so a key's position is the type passed to getUrlValue: 0
        // article, 1 topicDetail, 2 accountCenter. A URL with no value for its app link goes on to
        // the rules below.
        for (entry in mysUrls.entries) {
            if (url != null && url.contains(entry.key)) {
                openAppOrChrome(
                    url,
                    entry.value + (getUrlValue(url, mysUrls.keys.indexOf(entry.key)) ?: break),
                    MHY_APP_PACKAGE
                )
                return
            }
        }

        // This catches other pages on this host, including key matches whose value was unusable,
        // and wraps them the same way as above.
        if (url != null && url.contains("bbs.landaren.com")) {
            openAppOrChrome(url, "mihoyobbs://openURL?url=" + URLEncoder.encode(url), MHY_APP_PACKAGE)
            return
        }

        // Everything else, null included, goes to a plain view intent.
        openChrome(url)
    }

    fun isPermissionOpen(params: String?): Boolean {
        // A null or empty permission counts as granted, so callers go ahead.
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("request permission but the params is null")
            return true
        }
        return PermissionUtils.checkPermission(SDKConfig.getInstance().activity, params)
    }

    // 由于不等待权限结果 将permission映射成数字, 权限结果在回调中callback
    var permissionIndex = 0
    private val permissionMap = SparseArray<IInvokeCallback>()


    /**
     * 动态申请权限
     */
    fun requestPermission(
        params: String?,
        callback: IInvokeCallback
    ) {
        // This keeps request codes in 1000..1999. For example, with index 999 the code is 1999 and
        // the index becomes 1000; the next call resets it to 0 and uses code 1000.
        if (permissionIndex + 1000 >= 2000) {
            permissionIndex = 0
        }
        // The index is post-incremented inside this call, so after it returns, permissionIndex - 1
        // is the index that was just used, and the callback is kept under its request code.
        if (PermissionUtils.checkPermission(
                SDKConfig.getInstance().activity,
                permissionIndex++ + 1000,
                params
            )
        ) {
            // The permission is already held, so state 0 is reported at once and nothing is
            // stored.
            callbackPermission(callback, 0)
        } else {
            permissionMap.put(permissionIndex - 1 + 1000, callback)
        }
    }

    // The last call decides: the one interceptor, added on the first call, reads this.
    private var uiTestHeader: Boolean? = null

    fun addHeaderForUiTest(addHeader: Boolean) {
        ComboNetClient.switchUiAutoTest(addHeader)
        // A non-null value means the interceptor is already installed.
        val added = uiTestHeader != null
        uiTestHeader = addHeader
        if (added) return
        val interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // With the header off, the interceptor passes requests through unchanged.
                if (uiTestHeader != true) {
                    return chain.proceed(request)
                }
                return chain.proceed(request.newBuilder().header("x-rpc-ui-test", "1").build())
            }
        }
        // The interceptor reads uiTestHeader on every request, so later calls switch the header
        // without adding another interceptor.
        OkhttpHelper.addOkHttpClientsInterceptor(interceptor)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {
        // Empty arrays, which Android delivers when the request is interrupted, end the call
        // without invoking any callback.
        if (permissions == null || permissions.isEmpty() || grantResults == null || grantResults.isEmpty()) {
            return
        }
        val callback = permissionMap[requestCode]
        // 动态申请权限
        if (requestCode >= 1000 && requestCode < 2000) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callbackPermission(callback, 0)
                return
            }
            // 不再询问
            if (!PermissionUtils.checkShow(
                    SDKConfig.getInstance().activity,
                    permissions[0]
                )
            ) {
                // State 2: denied and no rationale can be shown. State 1 below: denied but the app
                // may ask again.
                callbackPermission(callback, 2)
            } else {
                callbackPermission(callback, 1)
            }
        }
    }

    private fun openAppOrChrome(url: String, uri: String, packageName: String) {
        ComboLog.d("open app or chrome $url , $uri")
        val appUri = Uri.parse(uri)
        val intent = Intent(Intent.ACTION_VIEW, appUri)
        if (VERSION.SDK_INT >= VERSION_CODES.DONUT) {
            intent.setPackage(packageName)
        }
        // The new-task flag lets the target app start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            SDKConfig.getInstance().activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            openChrome(url)
        }
    }

    private fun openChrome(url: String?) {
        val contentUrl = Uri.parse(url)
        // No package is set, so the system picks any handler for the URL; a failure is only
        // logged.
        val intent = Intent(Intent.ACTION_VIEW, contentUrl)
        try {
            SDKConfig.getInstance().activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("open chrome error", e)
        }
    }

    private fun getUrlValue(url: String?, type: Int): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        // For example, ".../article/123?from=x" has last segment "123?from=x", so pathAndQuery[0]
        // is "123".
        val segments = url!!.split("/")
        val pathAndQuery = segments[segments.size - 1].split("?")
        try {
            // Article and topic IDs must be numeric; a non-numeric ID throws here and yields null.
            // Account links skip the check because their value comes from the query.
            if (type != 2) {
                pathAndQuery[0].toInt()
            }
            when (type) {
                0 -> if (url.contains("article/")) {
                    return pathAndQuery[0]
                }
                1 -> if (url.contains("topicDetail/")) {
                    return pathAndQuery[0]
                }
                2 -> if (url.contains("accountCenter/")) {
                    // For example, ".../accountCenter/postList?id=42" returns "42", or null if no
                    // id parameter is present.
                    return getQuery(url, "id")
                }
            }
        } catch (e: NumberFormatException) {
            return null
        }
        return null
    }

    private fun getQuery(url: String, variable: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(variable)
    }

    private fun callbackPermission(callback: IInvokeCallback, state: Int) {
        // The state reaches the caller as the string "0", "1" or "2".
        callback.callbackSuccess("permission callback", state.toString())
    }

    /**
     * The holder object is initialized on first access, which creates the single LaunchHandler
     * that the companion exposes.
     */
    private object LaunchHolder {
        val holder = LaunchHandler()
    }

    companion object {
        var instance: LaunchHandler = LaunchHolder.holder
    }
}
