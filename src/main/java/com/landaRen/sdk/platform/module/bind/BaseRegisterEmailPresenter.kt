package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The presenter of an e-mail registration: the address is registered with its password and the
 * code it got, and finish takes the new account; startMMT hands the screen the human check that
 * must pass before the code is sent.
 */
abstract class BaseRegisterEmailPresenter<T : BaseActivity>(activity: T, model: BindEmailSinglePwdModel) :
    BaseMvpPresenter<T, BindEmailSinglePwdModel>(activity, model) {

    fun register(email: String?, password: String?, captcha: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        if (password!!.length < 6) {
            ToastUtils.show(MDKTools.getString("invaild_password"))
            return
        }
        compositeSubscription.add(mModel.register(email, password, captcha)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                override fun call0(entity: PhoneLoginEntity) = finish(email, password, entity)
            }))
    }

    abstract fun finish(email: String?, password: String?, entity: PhoneLoginEntity)

    abstract fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String, password: String)
}
