package com.torvinor.module.platform.view

import android.app.Activity
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog

/**
 * A question with two buttons under it, each running its own callback.
 */
class EnsureTwoBtnDialog(activity: Activity, content: String, leftText: String, rightText: String) :
    TwoBottomBtnDialog(activity, null, content, leftText, rightText) {
    private var leftCallback: (() -> Unit)? = null
    private var rightCallback: (() -> Unit)? = null

    init {
        mOnClick = OnClick { index -> if (index == LEFT) leftCallback?.invoke() else rightCallback?.invoke() }
    }

    fun setLeftCallback(callback: () -> Unit) {
        leftCallback = callback
    }

    fun setRightCallback(callback: () -> Unit) {
        rightCallback = callback
    }
}
