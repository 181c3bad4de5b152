/*
 * Gson fills the fields from the server's JSON, and the Parcelable side carries the result between
 * Android components. writeToParcel and the Parcel constructor must keep the same field order (the
 * int array of pay types, the two marketing strings, then the flag as an int), or every later
 * field is read from the wrong place. The insertion-ordered set keeps pay ways in the order they
 * arrive and drops repeats.
 */
package com.landaRen.sdk.platform.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The pay ways the server offers the account (1 Alipay, 2 WeChat, 3 Huabei), whether Alipay is
 * chosen to start with, and Alipay's marketing text.
 */
public class CheckPayWayEntity implements Parcelable {
    @SerializedName("pay_types")
    private Set<Integer> payTypes = new LinkedHashSet<>();
    @SerializedName("ali_pay_marketing_key")
    private String aliPayMarketingKey;
    @SerializedName("ali_pay_marketing_content")
    private String aliPayMarketingContent;
    @SerializedName("ali_pay_checked")
    private boolean aliPayChecked;

    public CheckPayWayEntity() {
    }

    protected CheckPayWayEntity(Parcel in) {
        // Rebuilds the set from the array in array order; for example, the array [1, 3] gives back
        // the set {1, 3} in that order.
        for (int type : in.createIntArray()) {
            payTypes.add(type);
        }
        aliPayMarketingKey = in.readString();
        aliPayMarketingContent = in.readString();
        // Any value other than 1 reads as false.
        aliPayChecked = in.readInt() == 1;
    }

    public Set<Integer> getPayTypes() {
        return payTypes;
    }

    public String getAliPayMarketingKey() {
        return aliPayMarketingKey;
    }

    public String getAliPayMarketingContent() {
        return aliPayMarketingContent;
    }

    public boolean getAliPayChecked() {
        return aliPayChecked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no writer for a Set<Integer>, so the set is copied into an int array in
        // iteration order.
        int[] types = new int[payTypes.size()];
        int i = 0;
        for (Integer type : payTypes) {
            types[i++] = type;
        }
        dest.writeIntArray(types);
        dest.writeString(aliPayMarketingKey);
        dest.writeString(aliPayMarketingContent);
        dest.writeInt(aliPayChecked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild the object from a parcel, which goes through the
     * protected Parcel constructor.
     */
    public static final Creator<CheckPayWayEntity> CREATOR = new Creator<CheckPayWayEntity>() {
        @Override
        public CheckPayWayEntity createFromParcel(Parcel in) {
            return new CheckPayWayEntity(in);
        }

        @Override
        public CheckPayWayEntity[] newArray(int size) {
            return new CheckPayWayEntity[size];
        }
    };
}
