package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.module.pay.view.PayWayLayout

/**
 * The pay screen's first pane: the pay ways offered, one chosen, and the pay button, which hands
 * the chosen way to the callback.
 */
class DefaultWayFragment : Fragment() {
    private var ways: IntArray? = null
    private var wayEntity = CheckPayWayEntity()
    private var onPay: (Int) -> Unit = {}
    private var payWayLayout: PayWayLayout? = null

    fun setPayWays(payWays: IntArray?) {
        ways = payWays
    }

    fun setPayWayEntity(payWayEntity: CheckPayWayEntity) {
        wayEntity = payWayEntity
    }

    fun setCallback(callback: (Int) -> Unit) {
        onPay = callback
    }

    /**
     * The pay button shows "pay" again, after the order was made or failed.
     */
    fun resetPayState() {
        payWayLayout?.resetPayState()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = PayWayLayout(activity, ways ?: IntArray(0), wayEntity)
        layout.payClick = { onPay(it) }
        payWayLayout = layout
        return layout
    }
}
