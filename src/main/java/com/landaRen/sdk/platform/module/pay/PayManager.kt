/*
 * Runs in-game purchases through one shared payment manager. pay() chains its checks: a set
 * activity, a matching account id, phone binding for guests in checkState, real-name status in
 * checkRealName and a product-name check. It then asks the server for usable pay ways, and only
 * after all of that starts SdkActivity with the order in its extras. payWithAccount signs and
 * creates an order on the server, while payWithPlat takes order data the caller already has; both
 * hand the data to an Alipay background task or a WebView for the WeChat type. callback() reports
 * through the shared callback field, which each entry point overwrites, while the Alipay task
 * keeps the callback it was built with.
 */
package com.landaRen.sdk.platform.module.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils

/**
 * Only one instance exists, because the private constructor is called only from PayHolder, and the
 * companion exposes that object as instance.
 */
class PayManager private constructor() {
    private object PayHolder {
        val holder = PayManager()
    }

    companion object {
        val instance: PayManager = PayHolder.holder
    }

    /**
     * Written by payWithPlat, payWithAccount and checkState, and read only by callback(); while it
     * is null, results sent through callback() are dropped.
     */
    var callback: PayCallback? = null
    /**
     * Passed unchanged as the third argument of every onSuccess this class sends, including the
     * one from the Alipay task. It stays an empty map unless a caller assigns it.
     */
    var updateUserData: Map<String, Any> = emptyMap()
    /**
     * Cleared at the start of every pay() call, and otherwise changed only through
     * cacheLastOrderId because the setter is private.
     */
    var lastOrderId: String = ""
        private set

    fun cacheLastOrderId(orderId: String) {
        lastOrderId = orderId
    }


    /**
     * 游戏内支付
     */
    fun pay(
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        callback: PayCallback?
    ) {
        // 每次支付前，需要清空旧的订单id
        lastOrderId = ""
        // Both guards fail with code 0 and return before any network request or UI is started.
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed(0, "please init firest")
            return
        }
        // Compares the stored account id against the configured activity's state; on a mismatch
        // the payment flow does not start.
        if (AccountMismatchChecker.isMismatch(MDKConfig.getInstance().activity)) {
            callback?.onFailed(0, "account id mismatch")
            return
        }
        //校验支付状态，判断是否进行绑定手机号的操作
        checkState(callback) {
            //判断实名认证
            checkRealName(callback) {
                // 校验参数
                val emptyParams = checkPayParams(productName)
                // checkPayParams returns the names of empty fields, so an empty result means all
                // are present. return@checkRealName leaves only the lambda, which also skips the
                // pay-way query.
                if (!TextUtils.isEmpty(emptyParams)) {
                    callback?.onFailed(0, "支付参数为空，请检查，空参数名为：$emptyParams")
                    return@checkRealName
                }
                // Runs asynchronously after the server answers. supportPayWay is a Set, so it is
                // turned into an IntArray before it can go into the intent extras.
                getPayWay { availablePayWay, supportPayWay, entity ->
                    if (availablePayWay) {
                        // The !! cannot fail here, because checkPayParams rejected a null or empty
                        // productName just above.
                        val pay = GamePayEntity(
                            amount,
                            productName!!,
                            productId,
                            productDesc,
                            orderId,
                            notifyUrl,
                            expend
                        )
                        // 游戏内支付
                        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
                        // PayActivity is named here by its full class name as a string, not by a
                        // class reference.
                        intent.putExtra("model", "com.landaRen.sdk.platform.module.pay.PayActivity")
                        intent.putExtra("pay", pay)
                        intent.putExtra("pay_types", supportPayWay.toIntArray())
                        intent.putExtra("pay_way_entity", entity)
                        intent.putExtra("price_tier", priceTier)
                        // NEW_TASK together with CLEAR_TOP means that if SdkActivity already
                        // exists in the task, the activities above it are closed instead of
                        // another copy being stacked.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        MDKConfig.getInstance().activity.startActivity(intent)
                    } else {
                        // Reached when the pay-way request fails or returns a null body.
                        callback?.onFailed(0, "获取支付方式失败")
                    }
                }

            }
        }
    }


    /**
     * data is already the payment payload, so no order is created here. ALI_PAY and HUA_BEI_PAY go
     * to Alipay, and WECHAT_PAY loads data as a URL. Any other payPlat does nothing and sends no
     * callback.
     */
    fun payWithPlat(activity: Activity, payPlat: Int, data: String, isHuaBei: Boolean, callback: CloudPayCallback) {
        this.callback = callback
        when (payPlat) {
            PayActivity.ALI_PAY, PayActivity.HUA_BEI_PAY -> {
                startAliPay(activity, data, isHuaBei, callback)
            }
            PayActivity.WECHAT_PAY -> {
                // If WebViewManager returns null, the safe calls skip the load and no result is
                // reported. Otherwise WXPayWebClient handles the page loaded with the Referer
                // header.
                val webView = WebViewManager.getInstance().getWebView(activity)
                webView?.webViewClient = WXPayWebClient(activity)
                val header = HashMap<String, String>()
                header["Referer"] = "https://studio.example"
                webView?.loadUrl(data, header)
            }
        }
    }

    fun payWithAccount(
        url: String,
        activity: Activity,
        appkey: String,
        token: String,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        payPlat: Int,
        isHuaBei: Boolean,
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        callback: CloudPayCallback?
    ) {
        // Stores the caller's callback in the shared field before the request. Currency is fixed
        // to "CNY" and showDialog to false in the call below.
        this.callback = callback
        createOrder(
            url,
            activity,
            appkey,
            token,
            account,
            gameBiz,
            region,
            clientType,
            deviceId,
            orderId,
            payPlat,
            "CNY",
            amount,
            productId,
            productName,
            notifyUrl,
            expend,
            isHuaBei,
            false,
            priceTier,
            callback
        )
    }


    /**
     * 获取订单
     */
    private fun createOrder(
        url: String,
        activity: Activity,
        appKey: String,
        token: String?,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        gameOrderId: String?,
        payPlat: Int,
        currency: String,
        amount: Int,
        productId: String?,
        productName: String?,
        notifyUrl: String?,
        expend: String?,
        huaBei: Boolean,
        showDialog: Boolean = false,
        priceTier: String?,
        callback: CloudPayCallback?
    ) {
        // HUA_BEI_PAY, like any unknown value, maps to "alipay". Hua Bei is marked separately
        // through pay_type "pcredit", taken from the huaBei flag.
        val payPlatString: String = when (payPlat) {
            PayActivity.ALI_PAY -> {
                "alipay"
            }
            PayActivity.WECHAT_PAY -> {
                "weixin"
            }
            else -> {
                "alipay"
            }
        }

        // Identifies the caller. It sits next to the order in params but is not part of the signed
        // data.
        val who = hashMapOf(
            "account" to account,
            "token" to token
        )
        // account is sent as both "account" and "uid". For "weixin" the client type is fixed at 5
        // whatever clientType was passed. For example, WECHAT_PAY with clientType 2 sends 5.
        val orderBody = hashMapOf(
            "account" to account,
            "pay_plat" to payPlatString,
            "pay_type" to if (huaBei) "pcredit" else "",
            "country" to "CHN",
            "currency" to currency,
            "amount" to amount,
            "game" to gameBiz,
            "region" to region,
            "uid" to account,
            "goods_title" to productName,
            "goods_id" to productId,
            "client_type" to if (payPlatString == "weixin") 5 else clientType,
            "device" to deviceId,
            "note" to expend,
            "channel_id" to 1,
            "delivery_url" to notifyUrl
        )
        // Added only when non-empty, and before signing, so the signature covers it. A null or ""
        // priceTier leaves the key out.
        if (!TextUtils.isEmpty(priceTier))
            orderBody["price_tier"] = priceTier

        // Tools.sign is computed from orderBody with appKey only. Any field put into orderBody
        // after this line would not be covered by the signature.
        val params = hashMapOf(
            "who" to who,
            "order" to orderBody,
            "sign" to Tools.sign(orderBody, appKey),
        )

        // Posts params as the body to the caller-given url and parses the reply as
        // CreateOrderEntity.
        ComboNetClient.default().requestUrl(url)
            .withRequestConfig { config ->
                config.body = params
            }.enqueue(object : ComboResponseCallback<CreateOrderEntity>() {
                // The response may be null and is passed on as-is. dealCreateOrderMsg then reads
                // encodeOrder from it through a safe call.
                override fun onSuccess(response: CreateOrderEntity?) {
                    dealCreateOrderMsg(activity, payPlat, huaBei, response, callback)
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                }
            })
    }

    /**
     * Routes the server's encodeOrder in the same way payWithPlat routes caller data. Passing a
     * CloudPayCallback here compiles, so CloudPayCallback is a subtype of PayCallback.
     */
    private fun dealCreateOrderMsg(
        activity: Activity,
        payPlat: Int,
        huaBei: Boolean,
        t: CreateOrderEntity?,
        callback: PayCallback?
    ) {
        when (payPlat) {
            PayActivity.ALI_PAY, PayActivity.HUA_BEI_PAY -> {
                startAliPay(activity, t?.encodeOrder, huaBei, callback)
            }
            PayActivity.WECHAT_PAY -> {
                val webView = WebViewManager.getInstance().getWebView(activity)
                webView?.webViewClient = WXPayWebClient(activity)
                val header = HashMap<String, String>()
                header["Referer"] = "https://studio.example"
                webView?.loadUrl(t?.encodeOrder!!, header)
            }
        }
    }

    /**
     * 调起支付宝
     */
    private fun startAliPay(activity: Activity, data: String?, huaBei: Boolean, callback: PayCallback?) {
        // execute hands data to doInBackground as params[0], so the blocking Alipay call runs off
        // the main thread. Its result returns to onPostExecute on the main thread.
        val aliPayAsyncTask = AliPayAsyncTask(activity, huaBei, callback)
        aliPayAsyncTask.execute(data)
    }

    /**
     * 支付结果回调
     */
    fun callback(
        type: Int,
        orderId: String? = "",
        cancelDesc: String? = "",
        failedDesc: String? = "",
        unknownDesc: String? = ""
    ) {
        // Only the first non-empty argument counts, checked in this order: orderId, cancelDesc,
        // failedDesc, unknownDesc. For example, callback(1, "", "user closed") calls onCancel(1,
        // "user closed"). If all are empty, nothing is reported.
        if (!TextUtils.isEmpty(orderId)) {
            callback?.onSuccess(type, orderId, updateUserData)
            return
        }
        if (!TextUtils.isEmpty(cancelDesc)) {
            callback?.onCancel(type, cancelDesc!!)
            return
        }
        if (!TextUtils.isEmpty(failedDesc)) {
            callback?.onFailed(type, failedDesc!!)
            return
        }
        if (!TextUtils.isEmpty(unknownDesc)) {
            callback?.onUnknown(unknownDesc!!)
            return
        }
    }


    /**
     * 检查支付状态
     */
    private fun checkState(callback: PayCallback?, action: () -> Unit) {
        // The callback is stored before any guard, so even a caller that fails here becomes the
        // target of later callback() calls.
        this.callback = callback
        if (!InitManager.isInit()) {
            callback?.onFailed(0, "请先初始化")
            LogUtils.e("未初始化")
            return
        }
        if (MDKConfig.getInstance().currentAccount == null) {
            callback?.onFailed(0, "请先登录")
            ToastUtils.show(MDKTools.getString("login_first"))
            return
        }
        // 如果是游客账号，支付前需要绑定手机号后才能继续支付
        val currentAccount: Account = MDKConfig.getInstance().currentAccount
        // For a guest, the flow continues only from the bind onSuccess.
        if (currentAccount.type == Account.TYPE_GUEST) {
            // The event is reported before the bind prompt opens, so it is logged whether or not
            // the guest finishes binding.
            MDKKibanaReport.payModuleKibanaReport(
                MDKKibanaReport.PAY_CHECK_BEFORE_START,
                mapOf("msg" to "pay check guest pay")
            )
            BindManager.getInstance().guestBindPhone(object : BindCallback {
                override fun onSuccess(guestId: String?, aid: String?, token: String?) {
                    action.invoke()
                }

                override fun onFailed(message: String?) {}
            }, MDKTools.getString("pay_bind_notice"))
        } else {
            // Non-guest accounts continue right away, within this same call.
            action.invoke()
        }
    }

    /**
     * 检查实名认证状态
     */
    private fun checkRealName(callback: PayCallback?, action: () -> Unit) {
        // The real-name state comes from a fresh autoLogin with the stored uid and token, not from
        // the cached account. So a verification done elsewhere is seen here.
        val currentAccount: Account = MDKConfig.getInstance().currentAccount
        val data = hashMapOf("uid" to currentAccount.uid, "token" to currentAccount.token)
        AccountService.autoLogin(data)
            .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                override fun call(t: PhoneLoginEntity?) {
                    // A null result only shows a timeout toast, and the pay callback is not told.
                    if (t != null) {
                        if (t.account.isRealName()) {
                            action.invoke()
                        } else {
                            MDKKibanaReport.payModuleKibanaReport(
                                MDKKibanaReport.PAY_CHECK_BEFORE_START,
                                mapOf("msg" to "pay check need real name verify")
                            )
                            RealNameManager.getInstance()
                                .open(
                                    false,
                                    MDKTools.getString("realname_pay_close_notice"),
                                    MDKTools.getString("cancel"),
                                    object : RealNameCallback {
                                        override fun onSuccess() {
                                            // InitManager is notified with the current uid before
                                            // the payment flow goes on.
                                            InitManager.callRealNameCallback(MDKConfig.getInstance().currentAccount.uid)
                                            action.invoke()
                                        }

                                        override fun onFailed() {
                                            // Closing the real-name dialog ends the payment as a
                                            // cancel with code 0.
                                            callback?.onCancel(0, "用户取消实名认证")
                                        }
                                    },
                                    RealNameManager.TYPE_PAY
                                )
                        }
                    } else {
                        ToastUtils.show(MDKTools.getString("network_time_out"))
                    }
                }

                override fun onError(e: Throwable?) {
                    // Only APIException errors are reported and shown to the user. Any other error
                    // is printed, and the pay callback is not called on either path.
                    if (e is APIException) {
                        MDKKibanaReport.payModuleKibanaReport(
                            MDKKibanaReport.PAY_CHECK_BEFORE_START, mapOf(
                                "msg" to "pay check refresh account error",
                                "error_code" to e.code,
                                "error_msg" to e.message
                            )
                        )
                        ToastUtils.show(MDKTools.getString("network_time_out"))
                        // For code -210, TokenInvalidAction gets the server's describe text, and
                        // only when that text is non-null.
                        if (e.code == -210) {
                            e.describe?.let {
                                TokenInvalidAction.invoke(
                                    MDKConfig.getInstance().activity,
                                    it,
                                    null
                                )
                            }
                        } else {
                            ToastUtils.show(MDKTools.getString("network_time_out"))
                        }

                    } else e?.printStackTrace()
                }
            })

    }


    /**
     * 获取支付方式
     */
    private fun getPayWay(action: (availablePayWay: Boolean, supportPayWay: Set<Int>, entity: CheckPayWayEntity) -> Unit) {
        // Uses the current account's token and uid. pay() reaches this only after checkState
        // confirmed that an account is logged in.
        val currentAccount: Account = MDKConfig.getInstance().currentAccount
        val who = hashMapOf(
            "token" to currentAccount.token,
            "account" to currentAccount.uid
        )
        val params = hashMapOf(
            "game" to MDKConfig.getInstance().gameConfig.gameKey,
            "who" to who,
            "country" to "CHN",
            "currency" to "CNY",
            "client_type" to SDKInfo.getClientType()
        )
        // The request is looked up by the id "avaliablePayWays", not by a URL.
        ComboNetClient.default().requestWithUrlId("avaliablePayWays")
            .withRequestConfig { config ->
                config.body = params
            }.enqueue(object : ComboResponseCallback<CheckPayWayEntity>() {
                override fun onSuccess(response: CheckPayWayEntity?) {
                    // A null body is handled like a failure, with false, an empty set and a
                    // default CheckPayWayEntity, so callers never receive null.
                    if (response == null) {
                        action(false, emptySet(), CheckPayWayEntity())
                        return
                    }
                    action(true, response.payTypes, response)
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    action(false, emptySet(), CheckPayWayEntity())
                }
            })
    }


    /**
     * 校验拉起真实支付界面前的参数
     */
    private fun checkPayParams(productName: String?): String {
        // Each empty field adds its name followed by "、". A null productName gives "productName、",
        // and a valid one gives "".
        val sb = StringBuilder()
        if (TextUtils.isEmpty(productName)) {
            sb.append("productName、")
        }
        return sb.toString()
    }


    /**
     * 调起支付宝异步任务
     */
    @SuppressLint("StaticFieldLeak")
    inner class AliPayAsyncTask internal constructor(
        private val activity: Activity,
        private val isHuaBei: Boolean,
        private val callback: PayCallback?
    ) : AsyncTask<String?, String?, AliPayResult?>() {
        /**
         * payV2 blocks until the Alipay flow returns, which is why it runs in doInBackground.
         * params[0] is the order string, and it may be null when encodeOrder was null.
         */
        override fun doInBackground(vararg params: String?): AliPayResult {
            return AliPayResult(
                PayTask(activity).payV2(params[0], true)
            )
        }

        /**
         * Only cancel and success are reported; any other result sends no callback. The type is
         * HUA_BEI_PAY when isHuaBei is set and ALI_PAY otherwise. onSuccess gets the result's
         * toString() as its second argument and the outer updateUserData, which is why this is an
         * inner class.
         */
        override fun onPostExecute(aliPayResult: AliPayResult?) {
            super.onPostExecute(aliPayResult)
            if (aliPayResult == null) return
            if (aliPayResult.isCancel) {
                callback?.onCancel(if (isHuaBei) PayActivity.HUA_BEI_PAY else PayActivity.ALI_PAY, aliPayResult.toString())
            } else if (aliPayResult.isSuccess) {
                callback?.onSuccess(if (isHuaBei) PayActivity.HUA_BEI_PAY else PayActivity.ALI_PAY, aliPayResult.toString(), updateUserData)
            }
        }
    }

}
