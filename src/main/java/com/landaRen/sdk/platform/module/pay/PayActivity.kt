/*
 * Runs a payment screen. The constructor reads the order, the pay-way settings and the allowed
 * methods from the intent, shows a PayLayout and places DefaultWayFragment in the FRAGMENT_ID
 * container. When the user picks a method in either fragment, the callback passes it to the
 * presenter's createOrder. Outcomes come back through paySuccess, payFailed, payCancel and
 * noResult, which report to PayManager and set isFinished so that onDestroy only sends a
 * cancellation when nothing else has reported. Each method first asks m__m whether its slot is
 * redirected, and if so it dispatches there and skips its own body.
 */
package com.landaRen.sdk.platform.module.pay

import android.content.Intent
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.pay.view.PayLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PayActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<PayPresenter>(sdkActivity) {
    companion object {
        // Set by the hotfix runtime to redirect patched methods.
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * The tags do two jobs: they find fragments already registered with the fragment manager,
         * and they record in currentTag which fragment is showing.
         */
        const val TAG_PAY_WAY = "tag_pay_way"
        const val TAG_NO_PAY_WAY = "tag_no_pay_way"

        /**
         * This is the container id handed to every transaction.replace call in this class.
         */
        const val FRAGMENT_ID = 1
        /**
         * These are payment method codes; createOrder receives a flag that is true only when the
         * chosen code equals HUA_BEI_PAY.
         */
        const val ALI_PAY = 1
        const val WECHAT_PAY = 2
        const val HUA_BEI_PAY = 3
    }

    var gamePayEntity: GamePayEntity
    lateinit var payWayEntity: CheckPayWayEntity

    lateinit var mLayout: PayLayout
    lateinit var noWayFragment: NoWayFragment
    lateinit var defaultWayFragment: DefaultWayFragment

    /**
     * payCancel moves this from TAG_PAY_WAY to TAG_NO_PAY_WAY on the first cancel; a later cancel
     * reports to PayManager instead.
     */
    var currentTag: String = TAG_PAY_WAY

    /**
     * onResume reads and clears this flag, so setting it makes the next resume run checkOrder
     * exactly once.
     */
    var needCheckOrder: Boolean = false
    var isWeChatCallback: Boolean = false
    /**
     * This is set by every path that reports a result, so onDestroy does not send a second
     * callback.
     */
    private var isFinished: Boolean = false
    /**
     * When true, the next onResume leaves the presenter's webview alone and clears the flag;
     * otherwise every resume destroys that webview.
     */
    var skipWebViewDestroyDueToPayLimit = false

    init {
        MDKKibanaReport.payModuleKibanaReport(MDKKibanaReport.PAY_SHOW_UI, mapOf("msg" to "open pay page"))
        // The intent must carry the "pay" extra, because the non-null cast throws when it is
        // missing.
        gamePayEntity = intent.getParcelableExtra<GamePayEntity>("pay") as GamePayEntity
        // When the extra is absent, an empty CheckPayWayEntity is used instead, so payWayEntity is
        // always initialised.
        payWayEntity = intent.getParcelableExtra("pay_way_entity") ?: CheckPayWayEntity()
        val payTypes = intent.getIntArrayExtra("pay_types")
        val priceTier = intent.getStringExtra("price_tier")

        MDKTracker.tracePay(0, 5)
        mLayout = PayLayout(
            sdkActivity,
            gamePayEntity.amountStr,
            gamePayEntity.productName
        ) {
            // PayLayout decides when this lambda runs; when it does, it reports a WeChat failure
            // with a fixed description.
            payFailed(WECHAT_PAY, failedDesc = "微信支付结果未知")
        }
        sdkActivity.setContentView(mLayout)
        // Close pops the page without reporting here; back asks for confirmation first.
        mLayout.setCloseOnClickListener(View.OnClickListener { PipeActivityManager.pop() })
        mLayout.setBackOnClickListener(View.OnClickListener {
            showCancelNotice()
        })

        val fragmentManager = sdkActivity.fragmentManager
        val transaction = fragmentManager.beginTransaction()

        // An existing fragment under the tag is reused instead of being created a second time.
        noWayFragment =
            (fragmentManager.findFragmentByTag(TAG_NO_PAY_WAY) as? NoWayFragment) ?: NoWayFragment()
        noWayFragment.setPayWays(payTypes)

        defaultWayFragment = (fragmentManager.findFragmentByTag(TAG_PAY_WAY) as? DefaultWayFragment)
                ?: DefaultWayFragment()
        defaultWayFragment.setPayWays(payTypes)
        defaultWayFragment.setPayWayEntity(payWayEntity)
        // Tracing step 6 records the chosen method before the order is created; choosing 3 sends
        // true for the HUA_BEI_PAY flag.
        defaultWayFragment.setCallback {
            MDKTracker.tracePay(it, 6)
            mPresenter.createOrder(
                gamePayEntity.orderId,
                it,
                "CNY",
                gamePayEntity.amount,
                gamePayEntity.productId,
                gamePayEntity.productName,
                payWayEntity.aliPayMarketingKey,
                gamePayEntity.notifyUrl,
                gamePayEntity.expend,
                it == HUA_BEI_PAY,
                priceTier = priceTier
            )
        }
        transaction.replace(FRAGMENT_ID, defaultWayFragment, TAG_PAY_WAY)
        // Allowing state loss lets the commit go ahead even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss()

        // This differs from the default fragment's callback only by passing true positionally
        // before priceTier.
        noWayFragment.setCallback {
            MDKTracker.tracePay(it, 6)
            mPresenter.createOrder(
                gamePayEntity.orderId,
                it,
                "CNY",
                gamePayEntity.amount,
                gamePayEntity.productId,
                gamePayEntity.productName,
                payWayEntity.aliPayMarketingKey,
                gamePayEntity.notifyUrl,
                gamePayEntity.expend,
                it == HUA_BEI_PAY,
                true,
                priceTier
            )
        }
    }

    /**
     * The layout switches to its checking state before the presenter starts checking the order.
     */
    private fun checkOrder() {
        if (m__m?.isRedirect(18) == true) {
            m__m?.invocationDispatch(18, this, *ArrayHelper.EMPTY)
            return

        }
        mLayout.checkResult()
        mPresenter.startCheck()
    }

    fun createOrderFinish() {
        if (m__m?.isRedirect(19) == true) {
            m__m?.invocationDispatch(19, this, *ArrayHelper.EMPTY)
            return

        }
        // Resetting the default fragment's pay state lets the user choose a method again once
        // order creation has ended.
        defaultWayFragment.resetPayState()
    }

    fun setNoPayWayLocked(locked: Boolean) {
        if (m__m?.isRedirect(20) == true) {
            m__m?.invocationDispatch(20, this, locked)
            return

        }
        noWayFragment.setLocked(locked)
    }

    fun payCancelOnlyCall(payPlat: Int) {
        if (m__m?.isRedirect(21) == true) {
            m__m?.invocationDispatch(21, this, payPlat)
            return

        }
        // This reports the cancellation and closes the activity directly, without the fragment
        // switch that payCancel makes.
        PayManager.instance.callback(payPlat, null, "用户取消支付", null)
        isFinished = true
        sdkActivity.finish()
    }

    fun payCancel(type: Int) {
        if (m__m?.isRedirect(22) == true) {
            m__m?.invocationDispatch(22, this, type)
            return

        }
        // The first cancel on the default screen swaps in the no-pay-way fragment and reports
        // nothing; a cancel while that fragment is showing reports through PayManager.
        if (currentTag == TAG_PAY_WAY) {
            val fragmentManager = sdkActivity.fragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(
                FRAGMENT_ID,
                noWayFragment,
                TAG_NO_PAY_WAY
            )
            transaction.commitAllowingStateLoss()
            mLayout.showNoPayWay()
            currentTag = TAG_NO_PAY_WAY
        } else {
            PayManager.instance.callback(type, null, "取消", null)
            isFinished = true
        }
    }


    fun paySuccess(type: Int, orderNo: String?) {
        if (m__m?.isRedirect(23) == true) {
            m__m?.invocationDispatch(23, this, type, orderNo)
            return

        }
        mLayout.showSuccessStatus()
        // Only success passes the order number on to PayManager.
        PayManager.instance.callback(type, orderNo)
        isFinished = true
    }

    fun payFailed(type: Int, failedDesc: String = "支付取消", trackCode: String? = null) {
        if (m__m?.isRedirect(24) == true) {
            m__m?.invocationDispatch(24, this, type, failedDesc, trackCode)
            return

        }
        // The description travels in the fourth callback argument; callers that omit it get the
        // default text.
        mLayout.showFailedStatus()
        PayManager.instance.callback(type, null, null, failedDesc)
        isFinished = true
    }

    fun noResult() {
        if (m__m?.isRedirect(25) == true) {
            m__m?.invocationDispatch(25, this, *ArrayHelper.EMPTY)
            return

        }
        mLayout.showNoResult()
        // This reports with type 0 and puts the message in the fifth argument.
        PayManager.instance.callback(0, null, null, null, "未知错误")
        isFinished = true
    }

    override fun getPresenter(): PayPresenter {
        if (m__m?.isRedirect(26) == true) {
            return m__m?.invocationDispatch(26, this, *ArrayHelper.EMPTY) as PayPresenter

        }
        // The presenter is bound to this activity.
        return PayPresenter(this)
    }

    override fun interceptBackPressed(): Boolean {
        if (m__m?.isRedirect(27) == true) {
            return m__m?.invocationDispatch(27, this, *ArrayHelper.EMPTY) as Boolean

        }
        return true
    }

    private fun showCancelNotice() {
        if (m__m?.isRedirect(28) == true) {
            m__m?.invocationDispatch(28, this, *ArrayHelper.EMPTY)
            return

        }
        val dialog = TwoBottomBtnDialog(
            sdkActivity,
            object : TwoBottomBtnDialog.OnClick {
                override fun onClick(clickIndex: Int) {
                    // Only the left button ends the activity and reports cancellation; any other
                    // click leaves the payment open.
                    if (clickIndex == TwoBottomBtnDialog.LEFT) {
                        // The flag is set after finishing so that onDestroy sees a result was
                        // reported and skips its own cancellation.
                        sdkActivity.finish()
                        PayManager.instance.callback(0, null, "用户取消支付", null)
                        isFinished = true
                    }
                }
            },
            MDKTools.getString("if_cancel_pay"),
            MDKTools.getString("cancel_pay"),
            MDKTools.getString("continue_pay")
        )
        dialog.show()

    }

    override fun onDestroy() {
        if (m__m?.isRedirect(29) == true) {
            m__m?.invocationDispatch(29, this, *ArrayHelper.EMPTY)
            return

        }
        super.onDestroy()
        // For example, after paySuccess has run isFinished is true and nothing is sent here; if no
        // result was reported, PayManager gets a type-0 cancellation.
        if (!isFinished) {
            PayManager.instance.callback(0, null, null, "支付取消")
            isFinished = true
        }
    }

    override fun onResume() {
        if (m__m?.isRedirect(30) == true) {
            m__m?.invocationDispatch(30, this, *ArrayHelper.EMPTY)
            return

        }
        super.onResume()
        LogUtils.d("onResume")
        // The skip applies to one resume only.
        if (skipWebViewDestroyDueToPayLimit) {
            skipWebViewDestroyDueToPayLimit = false
        } else {
            WebViewManager.getInstance().onDestroy(mPresenter.webview)
        }
        // The check runs after the webview handling, and the flag is cleared so that later resumes
        // do not check again.
        if (needCheckOrder) {
            checkOrder()
            needCheckOrder = false
        }
    }

}
