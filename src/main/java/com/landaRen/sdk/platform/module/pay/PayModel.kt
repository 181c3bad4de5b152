/*
 * Builds the request bodies for the checkOrder and createOrder pay calls and returns the
 * Observables from AccountService. Both read the current account and the game config from the
 * MDKConfig singleton, so these must be set before either method is called. createOrder signs the
 * order map with the app key and wraps it with the account credentials and the signature. It then
 * reads a stored JSON value for today's date to set the do_not_notice_again flag.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class PayModel : ApiContract.Pay {

    /**
     * Sends the order number with the account uid and token under "who", plus game key, role id
     * and region, completed without signing.
     */
    override fun checkOrder(orderId: String?): Observable<PayCheckOrderEntity> {
        val runtime = m__m
        // When m__m is set and reports index 0 as redirected, the whole call goes to
        // invocationDispatch with that index and the arguments, and the result is cast;
        // createOrder uses index 1 the same way.
        if (runtime != null && runtime.isRedirect(0)) {
            return (runtime.invocationDispatch(
                0,
                this,
                *arrayOf<Any?>(orderId)
            ) as Observable<PayCheckOrderEntity>)
        }
        val who = MDKConfig.getInstance().currentAccount
        val whoBean = hashMapOf<String, Any?>(
            "account" to who.uid,
            "token" to who.token
        )
        val map = hashMapOf<String, Any?>(
            "order_no" to orderId,
            "who" to whoBean,
            "game" to MDKConfig.getInstance().gameConfig.gameKey,
            "uid" to MDKConfig.getInstance().gameConfig.roleId,
            "region" to MDKConfig.getInstance().gameConfig.region
        )
        return AccountService.checkOrder(HttpCompleteUtils.completeNotSign(map.toMutableMap()))
    }

    override fun createOrder(
        deviceId: String?,
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?
    ): Observable<CreateOrderEntity> {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(1)) {
            return (runtime.invocationDispatch(
                1,
                this,
                *arrayOf<Any?>(
                    deviceId,
                    country,
                    gameOrderId,
                    payPlat,
                    payType,
                    currency,
                    amount,
                    productId,
                    productName,
                    productDesc,
                    notifyUrl,
                    priceTier,
                    expend
                )
            ) as Observable<CreateOrderEntity>)
        }
        val who = MDKConfig.getInstance().currentAccount
        val whoBean = hashMapOf<String, Any?>(
            "account" to who.uid,
            "token" to who.token
        )
        // amount is sent as the given Int unchanged, and channel_id is always 1.
        val map = hashMapOf<String, Any?>(
            "account" to who.uid,
            "pay_plat" to payPlat,
            "pay_type" to payType,
            "country" to country,
            "currency" to currency,
            "amount" to amount,
            "game" to MDKConfig.getInstance().gameConfig.gameKey,
            "region" to MDKConfig.getInstance().gameConfig.region,
            "uid" to MDKConfig.getInstance().gameConfig.roleId,
            "goods_title" to productName,
            "goods_extra" to productDesc,
            "goods_id" to productId,
            "client_type" to SDKInfo.getClientType(),
            "device" to deviceId,
            "note" to expend,
            "channel_id" to 1,
            "delivery_url" to notifyUrl
        )
        // Null and empty tiers are both left out, and the tier is added before signing so the
        // signature covers it.
        if (!TextUtils.isEmpty(priceTier)) {
            map["price_tier"] = priceTier
        }
        // Only the order map is signed, so do_not_notice_again, which is added to the outer map
        // afterwards, is outside the signature.
        val actuallyPostParams: HashMap<String, Any?> = hashMapOf(
            "who" to whoBean,
            "order" to map,
            "sign" to Tools.sign(map, MDKConfig.getInstance().gameConfig.appKey)
        )

        // Stored value maps a day (yyyyMMdd) to the accounts that muted the pay limit tip
        val date = Date(System.currentTimeMillis())
        // The key is the current date as eight digits (year, month, day), matching the day keys in
        // the stored JSON object.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val key = sdf.format(date)
        val value = PreferenceTools.getString(
            MDKConfig.getInstance().activity,
            "mihoyo_pay_limit_tips_key"
        )
        // A missing or empty stored value skips this block and sends false at the end.
        if (!TextUtils.isEmpty(value)) {
            var jsArr: JSONArray
            // Invalid JSON, or no array under today's key, throws JSONException and sends false at
            // once.
            try {
                val limitTips = JSONObject(value)
                jsArr = limitTips.getJSONArray(key)
            } catch (e: JSONException) {
                actuallyPostParams["do_not_notice_again"] = false
                return AccountService.createOrder(HttpCompleteUtils.completeNotSign(actuallyPostParams.toMutableMap()))
            }
            var doNotNoticeAgain = false
            try {
                // Every element is compared with the current uid by equality, and any match sets
                // the flag. For example, with an array of "100" and "200" and uid "200", true is
                // sent.
                for (i in 0 until jsArr.length()) {
                    val uid = jsArr.get(i)
                    if (uid == MDKConfig.getInstance().currentAccount.uid) {
                        doNotNoticeAgain = true
                    }
                }
            } catch (e: JSONException) {
            }
            actuallyPostParams["do_not_notice_again"] = doNotNoticeAgain
            return AccountService.createOrder(HttpCompleteUtils.completeNotSign(actuallyPostParams.toMutableMap()))
        }
        // Reached only when no stored value exists.
        actuallyPostParams["do_not_notice_again"] = false
        return AccountService.createOrder(HttpCompleteUtils.completeNotSign(actuallyPostParams.toMutableMap()))
    }


    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
