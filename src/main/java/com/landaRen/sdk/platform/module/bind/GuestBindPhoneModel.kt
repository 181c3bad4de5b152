package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.module.login.PhoneLoginModel
import okhttp3.RequestBody
import rx.Observable

/**
 * The requests of binding the guest to a phone: the phone's code and login, then the bind.
 */
class GuestBindPhoneModel : PhoneLoginModel(), ApiContract.PhoneBinding {
    override fun bind(body: RequestBody): Observable<Any> = AccountService.bindGuest(body)
}
