package com.landaren.combo.account.price

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.config.ConfigCenter

/**
 * The second form of the product list, which the remote config switches on ("product_list_v2").
 */
object PriceTierManager {
    @Volatile
    private var v2 = false

    init {
        ConfigCenter.prodConfig().registerConfigReadyCallback { config -> v2 = config["product_list_v2"] == true }
    }

    fun useV2Interface(): Boolean = v2

    fun fetchProductList(currency: String?, data: String?, callback: ComboLoginManager.IListCallback) {
        ComboLoginManager.list("productListV2", mapOf("currency" to currency, "data" to data), callback)
    }
}
