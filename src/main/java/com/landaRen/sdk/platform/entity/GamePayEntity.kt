/*
 * Holds an in-app payment request, with the amount in fen (cents) plus product, order, callback
 * and pass-through strings, and passes it across Android components as a Parcelable. writeToParcel
 * and Creator read and write the fields in the same fixed order. amountStr turns the integer
 * amount into a two-decimal string. The JvmName getters give Java callers getX accessors.
 */
package com.landaRen.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable

class GamePayEntity(
    @get:JvmName("getAmount")
    val amount: Int,                                                    //内购金额 单位分
    @get:JvmName("getProductName")
    val productName: String = "",                               //内购名称
    @get:JvmName("getProductId")
    val productId: String? = "",                                //产品 id
    @get:JvmName("getProductDesc")
    val productDesc: String? = "",                            //产品描述
    @get:JvmName("getOrderId")
    val orderId: String? = "",                                    //订单 id
    @get:JvmName("getNotifyUrl")
    val notifyUrl: String? = "",                                //自定义通知回调
    @get:JvmName("getExpend")
    val expend: String? = "",                                         //透传扩展

) : Parcelable {


    /**
     * Pads to at least three digits, then puts a point before the last two. For example, 5 becomes
     * "005" and then "0.05", and 1234 becomes "12.34".
     */
    val amountStr: String get() {
        var digits = amount.toString()
        if (digits.length < 3) {
            digits = addZero(digits, 3 - digits.length)
        }
        return digits.substring(0, digits.length - 2) + "." + digits.substring(digits.length - 2)
    }

    /**
     * Adds one leading zero per step until count reaches 0.
     */
    private tailrec fun addZero(str: String, count: Int): String {
        return if (count > 0) addZero("0$str", count - 1)
        else str
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, or the fields shift.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(amount)
        dest.writeString(productName)
        dest.writeString(productId)
        dest.writeString(productDesc)
        dest.writeString(orderId)
        dest.writeString(notifyUrl)
        dest.writeString(expend)
    }

    class Creator : Parcelable.Creator<GamePayEntity> {
        /**
         * productName is non-null, so a null read becomes "", while the other strings keep null.
         */
        override fun createFromParcel(parcel: Parcel): GamePayEntity {
            return GamePayEntity(
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GamePayEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GamePayEntity> = Creator()
    }

}
