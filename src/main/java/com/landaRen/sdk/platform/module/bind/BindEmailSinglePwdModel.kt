package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.AccountModel
import com.landaRen.support.utils.RSAUtils
import okhttp3.RequestBody
import rx.Observable

/**
 * The requests of binding the guest to an e-mail account: the account's login, or its
 * registration with the code the e-mail got after a human check; then the bind.
 */
class BindEmailSinglePwdModel : ApiContract.PhoneBinding {
    fun sendEmailCaptcha(scene: String, email: String, mmt: MMTEntity?): Observable<Any> =
        AccountService.sendEmailCaptcha(mapOf(
            "scene" to scene,
            "email" to email,
            "mmt_key" to mmt?.key,
            "geetest_challenge" to mmt?.geetestChallenge,
            "geetest_validate" to mmt?.geetestValidate,
            "geetest_seccode" to mmt?.geetestSeccode
        ))

    fun createMMT(sceneType: String): Observable<CreateMMTEntity> =
        AccountService.createMMT(mapOf("scene_type" to sceneType))

    fun login(username: String?, password: String, header: String): Observable<PhoneLoginEntity> =
        AccountModel().login(username, password, header)

    /** The address registered with the code it got and the password (sent RSA-encrypted). */
    fun register(email: String?, password: String, captcha: String?): Observable<PhoneLoginEntity> =
        AccountService.register(HttpCompleteUtils.completeNotSign(mapOf(
            "email" to email,
            "captcha" to captcha,
            "password" to RSAUtils.encryptByPublicKey(password, PUBLIC_KEY),
            "is_crypto" to true
        )))

    override fun bind(body: RequestBody): Observable<Any> = AccountService.bindGuest(body)

    companion object {
        /** The public key passwords travel under, as in password login. */
        private const val PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
    }
}
