/*
 * Shows a registration tips screen inside the given SdkActivity. The intent's "type" extra picks
 * the text: 2 gives the email tips, and any other or missing value gives the phone tips. A
 * RealNameTipsLayout with "re_register" and "go_register" labels becomes the content view, and
 * this class is its action handler. The left button only closes the activity. The right one closes
 * it and starts phone registration through RegisterManager. When m__m redirects index 0 or 1, the
 * click goes to it instead.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout
import com.landaRen.sdk.platform.module.register.RegisterManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class RegisterTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(
    sdkActivity
), RealNameTipsLayout.Action {
    private var mLayout: RealNameTipsLayout? = null
    private var type = 1

    companion object{
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        // The phone text is always loaded first and used whenever type is not 2, e.g. type 3 or no
        // extra.
        val phoneNotice = MDKTools.getString("phone_register_tips")
        type = intent.getIntExtra("type", 1)
        val notice: String = if (type == 2) {
            MDKTools.getString("email_register_tips")
        } else {
            phoneNotice
        }
        mLayout = RealNameTipsLayout(
            sdkActivity, notice,
            MDKTools.getString("re_register"),
            MDKTools.getString("go_register")
        )
        sdkActivity.setContentView(mLayout)
        mLayout?.setAction(this)
    }

    override fun onLeftClick() {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }

        sdkActivity.finish()
    }

    override fun onRightClick() {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // The activity is finished first, and then the same sdkActivity is passed to
        // phoneRegister.
        sdkActivity.finish()
        RegisterManager.getInstance().phoneRegister(sdkActivity)
    }
}
