/*
 * Decides whether the MYS authorization login icon and full view may be shown, opens that view or
 * the external app by deep link, and listens for the login result over a local broadcast. Each
 * visibility check runs its gates in a fixed order, stops at the first gate that fails, and sends
 * one check report with a type and a FailType code for it. The receiver field is shared state:
 * startMYSAuthReceiver replaces any earlier receiver, and stopMYSAuthReceiver removes it, so at
 * most one callback is registered at a time.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.ApkUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.APKHelper

object AuthLoginManager {

  var needBack: Boolean = false
  /**
   * Holds the one registered result receiver, or null when none is registered.
   */
  private var receiver: BroadcastReceiver? = null

  /**米游社登录广播action*/
  val AUTH_BROADCAST_ACTION = "mdk.auth.broadcast.action"

  /**显示米游社入口 icon 的渠道*/
  val showMYSEntryChannelSet = setOf(1, 2)

  /**显示米游社授权登录界面的渠道*/
  val showMYSViewChannelSet = setOf(2)

  /**
   * The value of each entry is sent as auth_login_check_code, and each gate in the checks below
   * reports its own value.
   */
  enum class FailType(val value: Int) {
    Unkown(0),
    AuthKey(1),
    ChannelId(2),
    ServerConfig(3),
    MYSSupport(4),
    AlreadyLogin(5)
  }

  /**判断是否显示授权登录界面*/
  fun hasAuthLoginView(): Boolean {
    // The gates run in this order: auth key, sub-channel in showMYSViewChannelSet, server switch,
    // app support, then no stored login. For example, sub-channel 1 passes the icon check but
    // fails here with code 2.
    val authKey = MDKConfig.getInstance().gameConfig.bbsAuthKey
    if (authKey.isNullOrEmpty()) {
      kibanaReport(AUTH_KIBINA_TYPE_VIEW, FailType.AuthKey.value, authKey)
      return false
    }
    // 渠道不在列表内不显示
    if (!showMYSViewChannelSet.contains(SDKInfo.subChannelId())) {
      kibanaReport(AUTH_KIBINA_TYPE_VIEW, FailType.ChannelId.value, SDKInfo.subChannelId())
      return false
    }
    // 服务端配置
    if (!MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
      kibanaReport(AUTH_KIBINA_TYPE_VIEW, FailType.ServerConfig.value, "")
      return false
    }
    // 米游社APP是否支持
    if (!APKHelper.isMYSSupported(ComboApplication.getContext())) {
      kibanaReport(AUTH_KIBINA_TYPE_VIEW, FailType.MYSSupport.value, APKHelper.getMYSVersion(ComboApplication.getContext()))
      return false
    }
    // 本地已有登录信息
    if (DBManager.getInstance().first != null) {
      // This gate is reached only after the other four pass, and any stored first record from
      // DBManager blocks the view with code 5.
      kibanaReport(AUTH_KIBINA_TYPE_VIEW, FailType.AlreadyLogin.value, "")
      return false
    }
    return true
  }

  /**判断是否显示icon*/
  fun hasAuthLoginEntry(): Boolean {
    // These are the same first three gates as hasAuthLoginView, but against showMYSEntryChannelSet
    // (1 and 2) and without the app-support or stored-login gates. So the icon can show when the
    // view would not.
    val authKey = MDKConfig.getInstance().gameConfig.bbsAuthKey
    if (authKey.isNullOrEmpty()) {
      kibanaReport(AUTH_KIBINA_TYPE_ICON, FailType.AuthKey.value, authKey)
      return false
    }
    // 渠道不在列表内不显示
    if (!showMYSEntryChannelSet.contains(SDKInfo.subChannelId())) {
      kibanaReport(AUTH_KIBINA_TYPE_ICON, FailType.ChannelId.value, SDKInfo.subChannelId())
      return false
    }
    // 服务端配置
    if (!MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
      kibanaReport(AUTH_KIBINA_TYPE_ICON, FailType.ServerConfig.value, "")
      return false
    }
    return true
  }

  /**打开米游社登录界面*/
  fun openAuthLoginView() {
    // Starts SdkActivity with the auth activity's class name in the model extra.
    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing SdkActivity in the task.
    val activity = MDKConfig.getInstance().activity
    val intent = Intent(activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.login.auth.AuthLoginActivity")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    MDKConfig.getInstance().activity.startActivity(intent)
  }

  /**直接打开米游社APP*/
  fun openMYSAuth(activity: Activity, sourceType: String) {
    // Support is checked before the link is built, so an unsupported app gives a toast, a type 3
    // report and a tracked not-install failure without starting anything.
    if (!APKHelper.isMYSSupported(ComboApplication.getContext())) {
      ToastUtils.show(MDKTools.getString("login_mys_uninstall"))
      kibanaReport(AUTH_KIBINA_TYPE_CHECK_MYS, FailType.MYSSupport.value, APKHelper.getMYSVersion(ComboApplication.getContext()))
      AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_NOT_INSTALL)
      return
    }
    // The app label, auth key, package name and signature go into the link query. Only the label
    // is URI-encoded, and the other values are inserted as they stand.
    val applicationInfo = activity.applicationInfo
    val applicationName = activity.packageManager.getApplicationLabel(applicationInfo)
    val authKey = MDKConfig.getInstance().gameConfig.bbsAuthKey
    val signature = ApkUtils.getSignature(activity)
    val uri = Uri.parse("mihoyobbs://auth?auth_key=$authKey&app_name=${Uri.encode(applicationName.toString())}&pkg_name=${activity.packageName}&app_sign=$signature")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // Support can pass while no activity handles the link. ActivityNotFoundException is reported
    // as not installed, and any other launch error is reported as a pull failure with a different
    // toast.
    try {
      activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      LogUtils.e("mys not found", e)
      ToastUtils.show(MDKTools.getString("login_mys_uninstall"))
      kibanaReport(AUTH_KIBINA_TYPE_CHECK_MYS, FailType.MYSSupport.value, "activity not found")
      AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_NOT_INSTALL)
    } catch (e: Exception) {
      LogUtils.e("mys open failed", e)
      ToastUtils.show(MDKTools.getString("login_mys_open_fail"))
      kibanaReport(AUTH_KIBINA_TYPE_CHECK_MYS, FailType.MYSSupport.value, "activity open failed")
      AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_PULL)
    }
  }

  /**判断是否MYS登录回调*/
  fun isValidAuthLink(uri: Uri?): Boolean {
    // Only the host is compared, so any scheme with host auth counts, and a null uri returns
    // false.
    return uri?.host == "auth"
  }

  /**注册MYS登录广播*/
  fun startMYSAuthReceiver(sourceType: String, authInvoke: ((ticket: String?, name: String?) -> Unit)) {
    // Unregistering the earlier receiver first keeps a single live registration, so a repeated
    // start does not deliver one result to two callbacks.
    val oldReceiver = receiver
    if (oldReceiver != null) {
      LocalBroadcastManager.getInstance(ComboApplication.getContext())
        .unregisterReceiver(oldReceiver)
    }
    receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
          // result_code must be the string 0 for success; any other or missing code is treated as
          // a cancel.
          val code = intent.getStringExtra("result_code")
          val ticket = intent.getStringExtra("ticket")
          val userName = intent.getStringExtra("nick_name")
          if (code == "0") { // 成功
            // The callback and the toast are posted to the main looper to run after 200 ms, while
            // the failure tracker call runs at once.
            Handler(Looper.getMainLooper()).postDelayed({
              authInvoke(ticket, userName)
            }, 200)
          } else { // 失败
            Handler(Looper.getMainLooper()).postDelayed({
              ToastUtils.show(MDKTools.getString("login_cancel"))
            }, 200)
            AuthTracker.loginFailed(ticket, sourceType, AuthTracker.FAIL_REASON_CANCEL)
          }
        }
      }
    // The !! relies on receiver having been assigned just above. Only local broadcasts with
    // AUTH_BROADCAST_ACTION reach it.
    LocalBroadcastManager.getInstance(ComboApplication.getContext())
      .registerReceiver(receiver!!, IntentFilter(AUTH_BROADCAST_ACTION))
  }

  /**取消MYS登录广播*/
  fun stopMYSAuthReceiver() {
    val oldReceiver = receiver
    if (oldReceiver != null) {
      LocalBroadcastManager.getInstance(ComboApplication.getContext())
        .unregisterReceiver(oldReceiver)
    }
    // Clearing the field lets a later start skip unregistering a receiver that is already removed.
    receiver = null
  }

  /**
   * These are sent as auth_login_check_type: 1 for the view gates, 2 for the icon gates and 3 for
   * launching the app.
   */
  private const val AUTH_KIBINA_TYPE_VIEW = 1
  private const val AUTH_KIBINA_TYPE_ICON = 2
  private const val AUTH_KIBINA_TYPE_CHECK_MYS = 3

  private fun kibanaReport(type: Int, code: Int, msg: Any?) {
    // Each report carries one map with type, code and message. msg can be null, as when a null
    // auth key is reported.
    val data = hashMapOf(
        "auth_login_check_type" to type,
        "auth_login_check_code" to code,
        "auth_login_check_msg" to msg,
    )
    KibanaDataReport.getInstance().report(data)
  }
}
