/*
 * Supplies the network calls the select-account login flow uses: guest login, token verification
 * and TapTap verification, each returning an rx Observable from AccountService or TapTapManager.
 * Each method first lets m__m redirect it by its index through invocationDispatch and returns that
 * result instead.
 */
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import okhttp3.RequestBody

import rx.Observable

class SelectUiModel : ApiContract.AutoLogin, ApiContract.GuestLogin, ApiContract.TapTapVerify {
    companion object {
        var m__m: RuntimeDirector? = null
    }

    override fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> {

        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, body) as Observable<GuestLoginEntity>
        }

        // The request body is passed on unchanged.
        return AccountService.guestLogin(body)
    }

    override fun verifyToken(uid: String?, token: String?): Observable<PhoneLoginEntity> {

        val director = m__m
        if (director != null && director.isRedirect(1)) {
            return director.invocationDispatch(1, this, uid, token) as Observable<PhoneLoginEntity>
        }

        // uid and token go out as a two-entry map whose values may be null.
        val map = mapOf<String, String?>(
            "uid" to uid,
            "token" to token
        )

        return AccountService.autoLogin(map)
    }

    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, macKey, kid) as Observable<PhoneLoginEntity>
        }

        return TapTapManager.getInstance().compileTaptapModel(macKey, kid, false)
    }
}
