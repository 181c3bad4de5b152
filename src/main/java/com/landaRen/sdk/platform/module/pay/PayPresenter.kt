/*
 * Runs one in-app payment for PayActivity, from creating the order to reporting its result.
 * createOrder asks PayModel for a server order and may show a pay-limit alert first. It then
 * starts WeChat payment in a WebView, or Alipay (plain or Huabei credit) in an AsyncTask. For
 * WeChat, startCheck polls checkOrder once a second while a 30-second CountDownTimer runs,
 * stopping when a final status arrives. The order number, the pending poll Runnable, the timer,
 * the WebView and the Alipay task are shared state that onDestroy tears down. Results go back
 * through paySuccess, payCancel, payFailed or noResult, and needCallback gates the WeChat ones on
 * the activity's isWeChatCallback flag.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.CommonPresenter
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Presenter bound to one PayActivity with its own PayModel; mActivity, mModel and
 * compositeSubscription used below come from BaseMvpPresenter.
 */
class PayPresenter(activity: PayActivity) : BaseMvpPresenter<PayActivity, PayModel>(activity, PayModel()) {

    companion object {
        /**
         * When non-null, each method and property accessor declared directly in PayPresenter first
         * asks isRedirect with its own index (0 to 17). On true, the call goes to
         * invocationDispatch and the local body is skipped. The inner classes AliPayAsyncTask and
         * TimeCount do not check it.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * 30秒时间限制
     */
    private var timer: TimeCount = TimeCount((3 * 10 * 1000).toLong(), 1000)

    /**
     * Bound to the main looper, so payFailed posts and the delayed poll Runnables run on the UI
     * thread even when a subscriber callback arrives elsewhere.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())
        get() {
            if (m__m != null && m__m!!.isRedirect(0)) {
                return m__m!!.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Handler
            } else {
                return field
            }
        }
        set(value) {
            if (m__m != null && m__m!!.isRedirect(1)) {
                m__m!!.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }

    /**
     * Set only by startWxPay and stays null if WeChat payment never started; onDestroy passes it
     * to WebViewManager.onDestroy either way.
     */
    var webview: WebView? = null
        get() {
            if (m__m != null && m__m!!.isRedirect(2)) {
                return m__m!!.invocationDispatch(2, this, *ArrayHelper.EMPTY) as WebView?
            } else {
                return field
            }
        }
        set(value) {
            if (m__m != null && m__m!!.isRedirect(3)) {
                m__m!!.invocationDispatch(3, this, value)
            } else {
                field = value
            }
        }

    /**
     * 延时轮询
     */
    var runnable: Runnable? = null
        get() {
            if (m__m != null && m__m!!.isRedirect(4)) {
                return m__m!!.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Runnable?
            } else {
                return field
            }
        }
        set(value) {
            if (m__m != null && m__m!!.isRedirect(5)) {
                m__m!!.invocationDispatch(5, this, value)
            } else {
                field = value
            }
        }

    /**
     * 当前订单号
     */
    private var orderNo: String? = null
    /**
     * Holds the latest Alipay task so onDestroy can cancel it; startAliPay replaces it on each
     * call.
     */
    private var asyncTask: AliPayAsyncTask? = null


    /**
     * Entry point for a purchase. It logs the request, builds a subscriber whose success path runs
     * the pay-limit check and then launches payment, and subscribes it to mModel.createOrder.
     * payPlat chooses both the server pay way name and the later launch branch, while isHuaBei
     * separately adds the credit flag.
     */
    fun createOrder(gameOrderId: String?, payPlat: Int, currency: String, amount: Int, productId: String?, productName: String, productDesc: String?, notifyUrl: String?, expend: String?, isHuaBei: Boolean, progressShow: Boolean = false, priceTier: String?) {
        if (m__m != null && m__m!!.isRedirect(6)) {
            m__m!!.invocationDispatch(6, this, gameOrderId, payPlat, currency, amount, productId, productName, productDesc, notifyUrl, expend, isHuaBei, progressShow, priceTier)
            return
        }
        // Only WECHAT_PAY maps to "weixin". ALI_PAY, HUA_BEI_PAY and any other value are sent as
        // "alipay".
        val payWayName = when (payPlat) {
            PayActivity.WECHAT_PAY -> "weixin"
            else -> {
                "alipay"
            }
        }
        MDKKibanaReport.payModuleKibanaReport(
            MDKKibanaReport.PAY_CREATE_ORDER, mapOf(
                "msg" to "start create order",
                "game_order" to gameOrderId,
                "pay_plat" to payPlat,
                "currency" to currency,
                "amount" to amount,
                "productId" to productId,
                "productName" to productName,
                "productDesc" to productDesc,
                "notifyUrl" to notifyUrl,
                "expend" to expend,
                "isHuaBei" to isHuaBei,
                "priceTier" to priceTier
            )
        )
        LogUtils.d(mapOf("pay_report" to "create order gameOrderId : $gameOrderId, payPlat : $payPlat, currency : $currency, amount : $amount , productId : $productId, productName : $productName, productDesc : $productDesc, notifyUrl: $notifyUrl, expend:$expend, isHuaBei: $isHuaBei, priceTier:$priceTier").toString())

        val subscriber: SimpleSubscriber<CreateOrderEntity>
        // With progressShow the request runs under a ProgressSubscriber showing the "pay_turn"
        // text, and pay way selection stays locked until an error unlocks it or the Alipay task
        // finishes. Without it, a plain SimpleSubscriber is used and nothing is locked.
        if (progressShow) {
            mActivity.setNoPayWayLocked(true)
            subscriber = object : ProgressSubscriber<CreateOrderEntity>() {

                override fun call(createOrderEntity: CreateOrderEntity?) {
                    MDKKibanaReport.payModuleKibanaReport(
                        MDKKibanaReport.PAY_CREATE_ORDER, mapOf(
                            "msg" to "create order success", "response" to "$createOrderEntity"
                        )
                    )

                    // Payment launch, attribution reporting, tracing and caching of the last order
                    // id all run inside this callback. If the user closes or backs out of the
                    // limit alert, none of them happen.
                    executePayLimit(payPlat, createOrderEntity) {
                        dealCreateOrderMsg(payPlat, isHuaBei, createOrderEntity)

                        /**
                         * online report pay order
                         */
                        ComboInternal.attributionInternal()?.reportOrder(
                            mapOf(
                                "aid" to (SDKData.getInstance().getUserData()?.getOpenId() ?: ""),
                                "uid" to SDKData.getInstance().getGameData().getRoleId(),
                                "currencyAmount" to "${createOrderEntity?.getAmount()}",
                                "currencyType" to "CNY",
                                "transactionId" to (createOrderEntity?.getOrderNo() ?: "")
                            )
                        )
                        // A null entity or order number is reported and cached as an empty string
                        // rather than skipped.
                        MDKTracker.tracePay(payPlat, 7, hashMapOf("order_no" to (createOrderEntity?.getOrderNo() ?: "")))
                        // 缓存上次点击订单号
                        PayManager.instance.cacheLastOrderId(createOrderEntity?.getOrderNo() ?: "")
                    }
                }


                override fun onError(e: Throwable) {
                    // Non-API failures give ex == null. The fail_code below then becomes the
                    // string "null", because toString is called on a null value, and both
                    // early-return branches are skipped.
                    val ex: APIException? = e as? APIException
                    MDKTracker.tracePay(payPlat, 8, hashMapOf("fail_code" to ex?.getCode().toString()))
                    MDKKibanaReport.payModuleKibanaReport(
                        MDKKibanaReport.PAY_CREATE_ORDER, mapOf(
                            "msg" to "create order failed", "error_msg" to "$e"
                        )
                    )
                    // Unlocked before any branch so that every error path, the early returns
                    // included, frees the pay way selection again.
                    mActivity.setNoPayWayLocked(false)
                    if (ex != null) {
                        // 风控错误提示
                        if (ex.isAi() || ex.isPayRisk()) {
                            // The early returns skip super.onError, so the progress dialog is
                            // dismissed here explicitly.
                            super.dismissDialog()
                            CommonUIManager.showDefaultAlert(ex.getDescribe(), MDKTools.getString("tips_ok"))
                            // Risk errors show the server's message in an alert and still report
                            // payFailed, posted to the main thread.
                            mHandler.post {
                                mActivity.payFailed(payPlat)
                            }
                            return
                        }

                        // A token error hands off to tokenInvalidCheck's dialog, which finishes
                        // the SDK activity. payFailed is not reported on this path.
                        if (tokenInvalidCheck(ex)) {
                            super.dismissDialog()
                            return
                        }
                    }
                    // Only errors that are neither risk nor token errors reach the default
                    // subscriber error handling, followed by payFailed.
                    super.onError(e)

                    mHandler.post {
                        mActivity.payFailed(payPlat)
                    }
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("pay_turn")
                }

            }
        } else {
            // Same success and error flow as the progress branch, but with no lock to release and
            // no dialog to dismiss.
            subscriber = object : SimpleSubscriber<CreateOrderEntity>() {

                override fun call(createOrderEntity: CreateOrderEntity?) {
                    MDKKibanaReport.payModuleKibanaReport(
                        MDKKibanaReport.PAY_CREATE_ORDER, mapOf(
                            "msg" to "create order success", "response" to "$createOrderEntity"
                        )
                    )

                    executePayLimit(payPlat, createOrderEntity) {
                        dealCreateOrderMsg(payPlat, isHuaBei, createOrderEntity)

                        /**
                         * online report pay order
                         */
                        ComboInternal.attributionInternal()?.reportOrder(
                            mapOf(
                                "aid" to (SDKData.getInstance().getUserData()?.getOpenId() ?: ""),
                                "uid" to SDKData.getInstance().getGameData().getRoleId(),
                                "currencyAmount" to "${createOrderEntity?.getAmount()}",
                                "currencyType" to "CNY",
                                "transactionId" to (createOrderEntity?.getOrderNo() ?: "")
                            )
                        )
                        MDKTracker.tracePay(payPlat, 7, hashMapOf("order_no" to (createOrderEntity?.getOrderNo() ?: "")))
                        // 缓存上次点击订单号
                        PayManager.instance.cacheLastOrderId(createOrderEntity?.getOrderNo() ?: "")
                    }
                }


                override fun onError(e: Throwable) {
                    val ex: APIException? = e as? APIException
                    MDKTracker.tracePay(payPlat, 8, hashMapOf("fail_code" to ex?.getCode().toString()))
                    MDKKibanaReport.payModuleKibanaReport(
                        MDKKibanaReport.PAY_CREATE_ORDER, mapOf(
                            "msg" to "create order failed", "error_msg" to "$e"
                        )
                    )
                    if (ex != null) {
                        // 风控错误提示
                        if (ex.isAi() || ex.isPayRisk()) {
                            CommonUIManager.showDefaultAlert(ex.getDescribe(), MDKTools.getString("tips_ok"))
                            mHandler.post {
                                mActivity.payFailed(payPlat)
                            }
                            return
                        }

                        if (tokenInvalidCheck(ex)) return
                    }
                    super.onError(e)

                    mHandler.post {
                        mActivity.payFailed(payPlat)
                    }
                }

            }
        }

        // Device id and the fixed region code lead the argument list. isHuaBei turns into
        // "pcredit", and an empty string means no credit option. The subscription is added to
        // compositeSubscription.
        compositeSubscription.add(
            mModel.createOrder(
                MDKConfig.getInstance().getGameConfig().getDeviceId(),
                "CHN",
                gameOrderId,
                payWayName, if (isHuaBei) "pcredit" else "", currency, amount, productId, productName, productDesc, notifyUrl, priceTier, expend
            )
                .subscribe(subscriber)
        )
    }

    /**
     * token 失效检查
     */
    private fun tokenInvalidCheck(ex: APIException): Boolean {
        if (m__m != null && m__m!!.isRedirect(7)) {
            return m__m!!.invocationDispatch(7, this, ex) as Boolean
        }
        // token 失效时弹窗
        if (ex.isTokenInvalidWhenPay()) {
            // Returns true only for the pay-specific token-invalid error. It shows
            // TokenInvalidAction with the server's description and finishes the SDK activity from
            // that dialog's callback. Callers stop their flow when it returns true.
            TokenInvalidAction.invoke(
                mActivity.getSdkActivity(), ex.getDescribe()
            ) {
                mActivity.getSdkActivity().finish()
            }
            return true
        }
        return false
    }

    /*
    * 游戏内支付限额流程,创建订单后判断订单noticeAmount字段,若不为空且非0,弹出限额提醒
    * */
    private fun executePayLimit(payWay: Int, createOrderEntity: CreateOrderEntity?, toPayFunction: () -> Unit) {
        if (m__m != null && m__m!!.isRedirect(8)) {
            m__m!!.invocationDispatch(8, this, payWay, createOrderEntity, toPayFunction)
            return
        }
        // A null entity, a null or empty noticeAmount, or exactly "0" runs toPayFunction at once.
        // Any other text, such as "500", shows the limit alert, and payment only continues from
        // its confirm button.
        if (TextUtils.isEmpty(createOrderEntity?.getNoticeAmount()) || createOrderEntity?.getNoticeAmount().equals("0")) {
            // 无限额时走原支付流程
            toPayFunction.invoke()
        } else {
            val interfaceId = "Common.Alert"
            // Describes the "Common.Alert" interface. show starts AlertActivity from the current
            // activity. closeActivity finishes it and then records the "no more today" choice
            // through updatePayLimitRecord.
            val commonInterfaceEvent = object : BaseActivityComboUIEvent<CommonPresenter>(interfaceId) {
                override fun getLifecyclePresenter(): CommonPresenter {
                    return CommonPresenter(getInterfaceId())
                }

                override fun show() {
                    val activity = ComboApplication.getCurrentActivity()
                    val intent = Intent(activity, AlertActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is needed because the starting context is whatever
                    // ComboApplication reports as current, and CLEAR_TOP reuses an existing
                    // AlertActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(activity, intent)
                }

                override fun closeActivity(activity: Activity) {
                    activity.finish()

                    /*关闭弹框时更新“今日不再推送”记录*/
                    updatePayLimitRecord()
                }
            }
            // Registered before showAlertWithCheckBoxUI so the alert shown below uses this event
            // for the "Common.Alert" id.
            ReplaceableUIManager.registerDefaultInterfaceImpl(commonInterfaceEvent)

            val alertCallback = object : CommonUIManager.IAlertAction {
                override fun onCloseButtonClick(data: JSONObject?, callback: INormalCallback?) {
                    // Close and back behave the same: they close the alert, end order creation,
                    // and report a cancel through payCancelOnlyCall with no payment started.
                    ReplaceableUIManager.closeUserInterface(interfaceId)
                    mActivity.createOrderFinish()
                    // Close表示放弃本次支付流程,取消支付
                    mActivity.payCancelOnlyCall(payWay)
                    MDKKibanaReport.payModuleKibanaReport(
                        MDKKibanaReport.PAY_LIMIT_NOTICE, mapOf(
                            "msg" to "pay limit notice press close"
                        )
                    )
                    //推送埋点
                    MDKTracker.traceRestriction(1, 2)
                }

                override fun onConfirmButtonClick(data: JSONObject?, callback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface(interfaceId)
                    // For WeChat, the activity flag skipWebViewDestroyDueToPayLimit is set before
                    // toPayFunction creates the WebView.
                    if (payWay == PayActivity.WECHAT_PAY) {
                        mActivity.skipWebViewDestroyDueToPayLimit = true
                    }
                    // Payment starts before the checkbox is read. The checkbox state only chooses
                    // tracker value 4 (checked) or 3.
                    toPayFunction.invoke()
                    //上报对应的状态（继续支付）
                    val noMoreAlert = ReplaceableUIManager.getInterfaceEvent(interfaceId)
                        .elementsManager()
                        .getElement("Common.Alert.CheckBox").isChecked()

                    // 上报，不更新本地记录
                    MDKTracker.traceRestriction(1, if (noMoreAlert) 4 else 3)
                }


                override fun onBackPressed() {
                    ReplaceableUIManager.closeUserInterface(interfaceId)
                    mActivity.createOrderFinish()
                    // BACK表示放弃本次支付流程,取消支付
                    mActivity.payCancelOnlyCall(payWay)
                    MDKKibanaReport.payModuleKibanaReport(
                        MDKKibanaReport.PAY_LIMIT_NOTICE, mapOf(
                            "msg" to "pay limit notice press back"
                        )
                    )
                    //推送埋点
                    MDKTracker.traceRestriction(1, 2)
                }
            }
            // The notice amount is put into the "pay_limit_amount_tips" format string, so "500"
            // appears in the message text. The checkbox default comes from getShowCheckBox, and a
            // null entity means unchecked.
            CommonUIManager.showAlertWithCheckBoxUI(
                String.format(MDKTools.getString("pay_limit_amount_tips"), createOrderEntity?.getNoticeAmount()), // content
                MDKTools.getString("continue_pay"), // okBtnText
                MDKTools.getString("no_more_interruptions_today"), // checkBoxText
                true, // showNoMoreAlert
                createOrderEntity?.getShowCheckBox() ?: false, // checkBoxDefaultVal
                alertCallback
            )

            //上报对应的状态（游戏内弹出）
            MDKKibanaReport.payModuleKibanaReport(
                MDKKibanaReport.PAY_LIMIT_NOTICE, mapOf(
                    "msg" to "pay limit notice show dialog"
                )
            )
            // 上报弹框时间
            MDKTracker.traceRestriction(1, 1)
        }
    }

    /**
     * Stores "no more reminders today" per device in a preference as a JSON object. Keys are
     * yyyyMMdd day strings and each value is an array of account uids. A uid is added only if the
     * checkbox is checked and it is not already in today's list.
     */
    private fun updatePayLimitRecord() {
        if (m__m != null && m__m!!.isRedirect(9)) {
            m__m!!.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }
        // 更新本地记录
        val interfaceId = "Common.Alert"
        // If the checkbox is unchecked nothing is written, so the record only ever grows.
        val checked = ReplaceableUIManager.getInterfaceEvent(interfaceId).elementsManager().getElement("Common.Alert.CheckBox").isChecked()
        if (!checked) return
        // Locale.CHINA fixes the digits and format of the day key; the day itself follows the
        // device clock and default time zone.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val date = sdf.format(Date(System.currentTimeMillis()))
        val jsonString = PreferenceTools.getString(MDKConfig.getInstance().getActivity(), "mihoyo_pay_limit_tips_key")
        var deviceInfo = JSONObject()
        var uidList = JSONArray()
        // Each failure is caught and left with its default. If the stored text cannot be parsed,
        // an empty object is used and the save below replaces the old record. If today has no key
        // yet, a new empty array is used and the other days are kept.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                deviceInfo = JSONObject(jsonString)
                try {
                    uidList = deviceInfo.getJSONArray(date)
                    try {
                        for (i in 0 until uidList.length()) {
                            // Uses equals on the stored element. If today's list is ["7", "42"]
                            // and the current uid is "42", it returns here without writing.
                            if (uidList.get(i).equals(MDKConfig.getInstance().getCurrentAccount().getUid())) {
                                return
                            }
                        }
                    } catch (e: JSONException) {
                    }
                } catch (jsonException: JSONException) {
                }
            } catch (jsonException: JSONException) {
            }
        }
        // Example: today's list ["7"] with uid "42" becomes ["7", "42"] and is written back under
        // today's key together with the other days.
        try {
            uidList.put(MDKConfig.getInstance().getCurrentAccount().getUid())
            deviceInfo.put(date, uidList)
            PreferenceTools.saveString(MDKConfig.getInstance().getActivity(), "mihoyo_pay_limit_tips_key", deviceInfo.toString())
        } catch (jsonException: JSONException) {
        }
    }

    private fun dealCreateOrderMsg(payWay: Int, isHuaBei: Boolean, createOrderEntity: CreateOrderEntity?) {
        if (m__m != null && m__m!!.isRedirect(10)) {
            m__m!!.invocationDispatch(10, this, payWay, isHuaBei, createOrderEntity)
            return
        }
        // Saved for checkRequest's polling and for the orderNo passed to paySuccess; a null entity
        // clears it.
        orderNo = createOrderEntity?.getOrderNo()
        // The last used way is remembered except for Huabei, so a HUA_BEI_PAY order leaves the
        // previous value in "pay_way".
        if (payWay != PayActivity.HUA_BEI_PAY) {
            PreferenceTools.saveInt(
                mActivity.getSdkActivity().applicationContext, "pay_way", payWay
            )
        }
        // Any payWay other than the three listed launches nothing, so no result is reported for it
        // here.
        when (payWay) {
            PayActivity.WECHAT_PAY -> {
                startWxPay(createOrderEntity?.getEncodeOrder())
            }
            PayActivity.ALI_PAY,
            PayActivity.HUA_BEI_PAY -> {
                startAliPay(createOrderEntity?.getEncodeOrder(), isHuaBei)
            }

        }
    }

    fun startCheck() {
        if (m__m != null && m__m!!.isRedirect(11)) {
            m__m!!.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }
        // Starts the timer before the first request, so the 30 seconds also count the first
        // request's time. TimeCount.onFinish reports noResult if polling has not reported a result
        // by then.
        timer.start()
        checkRequest()
    }

    private fun checkRequest() {
        if (m__m != null && m__m!!.isRedirect(12)) {
            m__m!!.invocationDispatch(12, this, *ArrayHelper.EMPTY)
            return
        }
        compositeSubscription.add(
            mModel.checkOrder(orderNo)
                .subscribe(
                    object : SimpleSubscriber<PayCheckOrderEntity>() {
                        override fun call(payCheckOrderEntity: PayCheckOrderEntity?) {
                            // A null body or a status none of the checks match schedules another
                            // poll through startAgain. An error does the same unless the token is
                            // invalid.
                            if (payCheckOrderEntity == null) {
                                startAgain()
                            } else if (payCheckOrderEntity.isSuccessful()) {
                                timer.cancel()
                                // Each final status cancels the timer and reports through
                                // needCallback. Only the first report after isWeChatCallback was
                                // cleared reaches the activity and tracker.
                                if (needCallback()) {
                                    // Success is always reported as WECHAT_PAY with the order
                                    // number stored by dealCreateOrderMsg.
                                    mActivity.paySuccess(PayActivity.WECHAT_PAY, orderNo)
                                    MDKTracker.tracePay(PayActivity.WECHAT_PAY, 13, hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId()))
                                }
                            } else if (payCheckOrderEntity.isCancel()) {
                                timer.cancel()
                                if (needCallback()) {
                                    mActivity.payCancel(PayActivity.WECHAT_PAY)
                                    MDKTracker.tracePay(PayActivity.WECHAT_PAY, 14, hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to payCheckOrderEntity.getStatus()))
                                }
                            } else if (payCheckOrderEntity.isFailed()) {
                                timer.cancel()
                                if (needCallback()) {
                                    mActivity.payFailed(PayActivity.WECHAT_PAY)
                                    MDKTracker.tracePay(PayActivity.WECHAT_PAY, 14, hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to payCheckOrderEntity.getStatus()))
                                }
                            } else if (payCheckOrderEntity.isTimeOut()) {
                                timer.cancel()
                                if (needCallback()) {
                                    mActivity.noResult()
                                    MDKTracker.tracePay(PayActivity.WECHAT_PAY, 14, hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to payCheckOrderEntity.getStatus()))
                                }
                            } else {
                                startAgain()
                            }
                        }

                        // A token error stops polling for good, with no result reported and the
                        // timer left running. Any other error retries after the usual delay.
                        override fun onError(e: Throwable) {
                            if (e is APIException && tokenInvalidCheck(e)) return
                            startAgain()
                        }
                    }
                )
        )
    }

    private fun startAgain() {
        if (m__m != null && m__m!!.isRedirect(13)) {
            m__m!!.invocationDispatch(13, this, *ArrayHelper.EMPTY)
            return
        }
        // Only the latest runnable is held, so onFinish and onDestroy remove the one that is
        // pending. checkRequest reschedules only after a response, so at most one is queued, and
        // none once a result has been reported (the timer's end included).
        if (mActivity.isWeChatCallback) return
        runnable = Runnable {
            checkRequest()
        }
        // Polls again 1000 ms after each response, so each request runs only after the previous
        // one finished.
        mHandler.postDelayed(runnable!!, 1000)
    }

    inner class AliPayAsyncTask(val isHuaBei: Boolean) : AsyncTask<String, String, AliPayResult>() {
        /**
         * payV2 runs on the background thread with the encoded order from startAliPay, and true
         * requests the Alipay loading UI. Only params[0] is read.
         */
        override fun doInBackground(vararg params: String?): AliPayResult? {
            val aliPay = PayTask(mActivity.getSdkActivity()).payV2(params[0], true)
            LogUtils.d("ali result:$aliPay")
            return AliPayResult(aliPay)
        }

        /**
         * Runs on the main thread after payment returns. It always ends order creation and unlocks
         * pay way selection before looking at the result.
         */
        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)
            MDKKibanaReport.payModuleKibanaReport(
                MDKKibanaReport.PAY_THIRD_ALI, mapOf(
                    "msg" to "ali pay finish", "data" to "$result"
                )
            )
            mActivity.createOrderFinish()
            mActivity.setNoPayWayLocked(false)

            // With a null result, no pay callback or trace is sent.
            if (result == null) {
                return
            }
            mActivity.getSdkActivity().setVisible(true)
            // Only cancel and success get an activity callback. Any other status only gets the
            // tracker entry below.
            if (result.isCancel()) {
                mActivity.payCancel(if (isHuaBei) PayActivity.HUA_BEI_PAY else PayActivity.ALI_PAY)
            } else if (result.isSuccess()) {
                mActivity.paySuccess(if (isHuaBei) PayActivity.HUA_BEI_PAY else PayActivity.ALI_PAY, orderNo)
            }

            val payWay = if (isHuaBei) PayActivity.HUA_BEI_PAY else PayActivity.ALI_PAY

            // Tracker code 14 covers cancel as well as other non-success statuses, with the Alipay
            // result status as fail_code or "" when it is null.
            if (!result.isSuccess()) {
                MDKTracker.tracePay(
                    payWay,
                    14,
                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId(), "fail_code" to (result.getResultStatus() ?: ""))
                )

            } else {
                MDKTracker.tracePay(
                    payWay,
                    13,
                    hashMapOf("order_no" to MiHoYoSDKProxy.getInstance().getLastOrderId())
                )
            }
        }

    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Ticks every 1000 ms and only logs the remaining milliseconds.
         */
        override fun onTick(millisUntilFinished: Long) {
            LogUtils.d("onTick:$millisUntilFinished")
        }

        /**
         * After 30000 ms, reports noResult if no result was reported yet and removes any pending
         * poll. A request already in flight can still answer, but needCallback then blocks another
         * report.
         */
        override fun onFinish() {
            if (needCallback()) {
                mActivity.noResult()
            }
            if (runnable != null) {
                mHandler.removeCallbacks(runnable!!)
            }
        }
    }

    private fun startAliPay(info: String?, isHuaBei: Boolean) {
        if (m__m != null && m__m!!.isRedirect(14)) {
            m__m!!.invocationDispatch(14, this, info, isHuaBei)
            return
        }
        LogUtils.d("alipay $info")
        MDKKibanaReport.payModuleKibanaReport(
            MDKKibanaReport.PAY_THIRD_ALI, mapOf(
                "msg" to "start ali pay", "data" to info, "isHuaBei" to isHuaBei
            )
        )
        // A new task is created and executed for each payment. Only the latest one is kept, so
        // only it can be cancelled by onDestroy.
        asyncTask = AliPayAsyncTask(isHuaBei)
        asyncTask!!.execute(info)
    }

    private fun startWxPay(url: String?) {
        if (m__m != null && m__m!!.isRedirect(15)) {
            m__m!!.invocationDispatch(15, this, url)
            return
        }
        MDKKibanaReport.payModuleKibanaReport(
            MDKKibanaReport.PAY_THIRD_WECHAT, mapOf(
                "msg" to "start wx pay", "url" to url
            )
        )
        // Gets a WebView from WebViewManager with the application context, not the activity, and
        // installs WXPayWebClient bound to the activity.
        webview = WebViewManager.getInstance().getWebView(mActivity.getSdkActivity().applicationContext)
        webview?.webViewClient = WXPayWebClient(mActivity)
        val header = HashMap<String, String>()
        header["Referer"] = "https://studio.example"
        // The encoded order is loaded as a URL with a Referer header. A null value makes url!!
        // throw NullPointerException before anything loads.
        webview?.loadUrl(url!!, header)
    }

    override fun onDestroy() {
        if (m__m != null && m__m!!.isRedirect(16)) {
            m__m!!.invocationDispatch(16, this, *ArrayHelper.EMPTY)
            return
        }
        // After the base teardown, this stops the timer, drops any queued poll, hands the WebView
        // to WebViewManager and cancels the Alipay task with interruption.
        super.onDestroy()
        timer.cancel()
        if (runnable != null) {
            mHandler.removeCallbacks(runnable!!)
        }
        WebViewManager.getInstance().onDestroy(webview)
        asyncTask?.cancel(true)
    }

    /**
     * Returns true only while the activity's isWeChatCallback is false, and sets it to true in the
     * same call. Every later call returns false until the flag is cleared.
     */
    private fun needCallback(): Boolean {
        if (m__m != null && m__m!!.isRedirect(17)) {
            return m__m!!.invocationDispatch(17, this, *ArrayHelper.EMPTY) as Boolean
        }
        val callback: Boolean = mActivity.isWeChatCallback
        if (!callback) {
            // 避免回调多次，状态回调后就不在回调
            mActivity.isWeChatCallback = true
            return true
        }

        return false
    }
}
