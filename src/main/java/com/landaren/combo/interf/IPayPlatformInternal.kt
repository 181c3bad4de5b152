package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/**
 * The pay platform module: when present and in use, it takes the game's payment in place of the
 * account channel, and answers the game itself.
 */
interface IPayPlatformInternal : IComboModuleInterfaceRoot {
    fun didUsePayPlatform(): Boolean

    fun startPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        callback: IInvokeCallback
    )
}
