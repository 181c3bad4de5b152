package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A new order: its number, the order handed to the pay way (Alipay's order string, or the URL of
 * the WeChat pay page), its amount, and the amount over which the pay-limit notice shows ("" or
 * "0": none) with its check box ticked or not.
 */
public class CreateOrderEntity {
    @SerializedName("order_no")
    private String orderNo;
    @SerializedName("encode_order")
    private String encodeOrder;
    @SerializedName("amount")
    private String amount;
    @SerializedName("notice_amount")
    private String noticeAmount;
    @SerializedName("show_check_box")
    private Boolean showCheckBox;

    public String getOrderNo() {
        return orderNo;
    }

    public String getEncodeOrder() {
        return encodeOrder;
    }

    public String getAmount() {
        return amount;
    }

    public String getNoticeAmount() {
        return noticeAmount;
    }

    public Boolean getShowCheckBox() {
        return showCheckBox;
    }

    @Override
    public String toString() {
        return "CreateOrderEntity{orderNo='" + orderNo + "', encodeOrder='" + encodeOrder + "', amount='" + amount
                + "', noticeAmount='" + noticeAmount + "', showCheckBox=" + showCheckBox + '}';
    }
}
