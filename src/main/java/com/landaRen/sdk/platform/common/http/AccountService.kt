package com.landaRen.sdk.platform.common.http

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.support.http.APIException
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.net.rxadapter.HttpException
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The account server's requests, each one line over [post], e.g.
 * `fun login(header: String?, body: RequestBody): Observable<PhoneLoginEntity> =
 * post("/shield/api/login", header, body, PhoneLoginEntity::class.java)`.
 */
object AccountService {
    /** The request header that carries the human check's result. */
    const val VERIFY_HEADER = "x-rpc-verify"

    private val gson = Gson()

    /**
     * POSTs the body to the path on the platform's API (MdkDomain.api), with the human check's
     * header when given. The answer is `{retcode, message, data}`: its data, read as type, is
     * emitted on the main thread; a retcode other than 0 fails with APIException, an HTTP status
     * other than 2xx with HttpException, a network failure with its IOException.
     */
    @JvmStatic
    fun <T> post(path: String, header: String?, body: RequestBody, type: Type): Observable<T> =
        Observable.fromCallable {
            val request = Request.Builder().url(MdkDomain.api + path).post(body)
            header?.let { request.header(VERIFY_HEADER, it) }
            OkhttpHelper.getOkHttpClient().newCall(request.build()).execute().use { response ->
                val text = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    throw HttpException(response.code, response.message)
                }
                val answer = gson.fromJson(text, JsonObject::class.java)
                val retcode = answer.get("retcode")?.asInt ?: -1
                if (retcode != 0) {
                    throw APIException(retcode, answer.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "")
                }
                gson.fromJson<T>(answer.get("data"), type)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    // ---- Login: password, phone code, token, guest, TapTap and ticket login; registration ----

    /** Account and RSA-encrypted password; the header is the human check's, when one ran. */
    fun login(header: String?, body: RequestBody): Observable<PhoneLoginEntity> =
        post("/shield/api/login", header, body, PhoneLoginEntity::class.java)

    /** Sends a login code to {mobile, area}; the answer says whether the number has an account. */
    fun sendLoginCaptcha(header: String?, params: Map<String, String>): Observable<LoginOrRegistCaptchaResp> =
        post("/shield/api/loginCaptcha", header, HttpCompleteUtils.completeNotSign(params), LoginOrRegistCaptchaResp::class.java)

    /** {mobile, captcha, action, area}: logs in, or registers the number when action is "Regist". */
    fun phoneLogin(params: Map<String, String>): Observable<PhoneLoginEntity> =
        post("/shield/api/loginMobile", null, HttpCompleteUtils.completeNotSign(params), PhoneLoginEntity::class.java)

    /** {uid, token}: checks a saved session and answers the account as it is now. */
    fun autoLogin(params: Map<String, String?>): Observable<PhoneLoginEntity> =
        post("/shield/api/verify", null, HttpCompleteUtils.completeNotSign(params), PhoneLoginEntity::class.java)

    /** The signed {client, device, g_version}: the guest of this device. */
    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> =
        post("/guest/login", null, body, GuestLoginEntity::class.java)

    /** A TapTap session (mac_key, kid); isLogin is true for a sign-in just made, false for a saved one. */
    fun tapTapVerify(macKey: String?, kid: String?, isLogin: Boolean): Observable<PhoneLoginEntity> =
        post("/taptap/api/login", null,
            HttpCompleteUtils.completeNotSign(mapOf("mac_key" to macKey, "kid" to kid, "is_login" to isLogin)),
            PhoneLoginEntity::class.java)

    /** {ticket}: the ticket the community app gave for its signed-in account. */
    fun loginByAuthTicket(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/shield/api/loginByAuthTicket", null, body, PhoneLoginEntity::class.java)

    /** Sends a registration code to {mobile, area} or {email}. */
    fun sendRegisterCaptcha(params: Map<String, String>): Observable<Any> =
        post("/shield/api/registerCaptcha", null, HttpCompleteUtils.completeNotSign(params), Any::class.java)

    /** {mobile, area} or {email}, with captcha and RSA-encrypted password: a new account, logged in. */
    fun register(body: RequestBody): Observable<PhoneLoginEntity> =
        post("/shield/api/register", null, body, PhoneLoginEntity::class.java)

    /** {uid, token, reactivate_ticket}: reactivates the frozen account of a login. */
    fun reactivate(params: Map<String, String?>): Observable<Any> =
        post("/shield/api/reactivate", null, HttpCompleteUtils.completeNotSign(params), Any::class.java)

    // ---- Bind: guest bind, e-mail code with a human check, action tickets and their codes, ----
    // ---- safe phone, TapTap bind, device check ----

    /** The signed {guest_id, device, aid, region, token}: the device's guest is bound to account aid. */
    fun bindGuest(body: RequestBody): Observable<Any> =
        post("/guest/bind", null, body, Any::class.java)

    /**
     * Sends a code for the scene ("regist": the code a registration carries) to {email}, with the
     * answer of the human check (mmt_key, geetest_challenge, geetest_validate, geetest_seccode).
     */
    fun sendEmailCaptcha(params: Map<String, Any?>): Observable<Any> =
        post("/shield/api/emailCaptcha", null, HttpCompleteUtils.completeNotSign(params), Any::class.java)

    /** Sets up the human check of a code request: {mmt_type}. */
    fun createMMT(params: Map<String, Any?>): Observable<CreateMMTEntity> =
        post("/shield/api/createMMT", null, HttpCompleteUtils.completeNotSign(params), CreateMMTEntity::class.java)

    /** {action_type, account_id, game_token}: an action ticket of the logged-in account. */
    fun createTicket(body: RequestBody): Observable<TicketEntity> =
        post("/shield/api/createTicket", null, body, TicketEntity::class.java)

    /**
     * Sends a code for the ticket's action to the account's e-mail; the answer is the whole
     * envelope (retcode -276: the ticket expired).
     */
    fun emailCaptchaByActionTicket(ticket: String, actionType: String, header: String?): Observable<BaseResponse<Any>> =
        envelope("/shield/api/emailCaptchaByActionTicket", header, mapOf("ticket" to ticket, "action_type" to actionType))

    /**
     * Sends a code for the ticket's action to the account's phone, or to mobile when one is given
     * (the new safe phone); the answer is the whole envelope.
     */
    fun mobileCaptchaByActionTicket(ticket: String, actionType: String, header: String?, mobile: String? = null): Observable<BaseResponse<Any>> =
        envelope("/shield/api/mobileCaptchaByActionTicket", header,
            mapOf("ticket" to ticket, "action_type" to actionType, "mobile" to mobile))

    /** {ticket, mobile, captcha}: the ticket's account takes mobile as its safe phone. */
    fun bindSafeMobile(params: Map<String, Any?>): Observable<Any> =
        post("/shield/api/bindSafeMobile", null, HttpCompleteUtils.completeNotSign(params), Any::class.java)

    /** {ticket, mac_key, kid}: the TapTap user logs in to the ticket's account from now on. */
    fun bindTapTap(params: Map<String, Any?>): Observable<Any?> =
        post("/taptap/api/bind", null, HttpCompleteUtils.completeNotSign(params), Any::class.java)

    /** {device, way, ticket}: sends the device check's code to the bound or the safe phone. */
    fun preGrantByTicket(header: String?, params: Map<String, Any?>): Observable<PreGrantEntity> =
        post("/device/api/preGrantByTicket", header, HttpCompleteUtils.completeNotSign(params), PreGrantEntity::class.java)

    /** {ticket, code}: the device is trusted; the answer carries the account's session. */
    fun grant(params: Map<String, Any?>): Observable<GrantEntity> =
        post("/device/api/grant", null, HttpCompleteUtils.completeNotSign(params), GrantEntity::class.java)

    /** The whole answer of a request, an error code included, instead of only its data. */
    private fun envelope(path: String, header: String?, params: Map<String, Any?>): Observable<BaseResponse<Any>> =
        post<Any>(path, header, HttpCompleteUtils.completeNotSign(params), Any::class.java)
            .map { BaseResponse<Any>(0, "OK", it) }
            .onErrorResumeNext { e ->
                if (e is APIException) Observable.just(BaseResponse<Any>(e.code, e.describe, null)) else Observable.error(e)
            }

    // ---- Real name: binding and correcting the real name, checking the codes of its ticket, ----
    // ---- the real-person (face) check ----

    /** {ticket, realname, identity, is_crypto}: binds the real name (name and number RSA-encrypted). */
    fun bindRealName(body: RequestBody): Observable<BindRealNameEntity> =
        post("/shield/api/bindRealname", null, body, BindRealNameEntity::class.java)

    /** Corrects the real name under a verified "modify_realname" ticket; -276: the ticket expired. */
    fun modifyRealName(request: ModifyRealNameRequest): Observable<BaseResponse<ModifyRealNameEntity>> =
        answer("/shield/api/modifyRealname", request, ModifyRealNameEntity::class.java)

    /** {ticket, action_type, captcha}: the SMS code of the ticket's action; a right one verifies the ticket. */
    fun verifyMobileCaptcha(request: VerifyMobileCaptchaRequest): Observable<BaseResponse<Any>> =
        answer("/shield/api/verifyMobileCaptcha", request, Any::class.java)

    /** {ticket, action_type, captcha}: the e-mail code of the ticket's action; a right one verifies the ticket. */
    fun verifyEmailCaptcha(request: VerifyEmailCaptchaRequest): Observable<BaseResponse<Any>> =
        answer("/shield/api/verifyEmailCaptcha", request, Any::class.java)

    /** Starts the check that the player is the person the account's real name is verified as. */
    fun verifyRealPerson(gameBiz: String, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("/realperson/api/verify?game_biz=$gameBiz", null, json(request), RealPersonEntity::class.java)

    /** Starts the check that binds the player's face to the account's real name. */
    fun bindRealPerson(gameBiz: String, request: RealPersonRequest): Observable<RealPersonEntity> =
        post("/realperson/api/bind?game_biz=$gameBiz", null, json(request), RealPersonEntity::class.java)

    /** The verdict of the check made under the ticket: an answer when it passed. */
    fun confirmRealPerson(gameBiz: String, request: ConfirmRealPersonRequest): Observable<Any> =
        post("/realperson/api/confirm?game_biz=$gameBiz", null, json(request), Any::class.java)

    private fun json(request: Any): RequestBody = gson.toJson(request).toRequestBody("application/json".toMediaType())

    /** As [envelope], for a request object and an answer's data of the given type. */
    private fun <T> answer(path: String, request: Any, type: Type): Observable<BaseResponse<T>> =
        post<T>(path, null, json(request), type)
            .map { BaseResponse(0, "OK", it) }
            .onErrorResumeNext { e ->
                if (e is APIException) Observable.just(BaseResponse<T>(e.code, e.describe, null)) else Observable.error(e)
            }

    // ---- Pay and web: orders, their check, the account's deletion ----

    /** The path of order creation, which cloud pay posts to as well. */
    const val CREATE_ORDER = "/pay/order/create"

    /** {who, order, sign, do_not_notice_again}: a new order, unpaid. */
    fun createOrder(body: RequestBody): Observable<CreateOrderEntity> =
        post(CREATE_ORDER, null, body, CreateOrderEntity::class.java)

    /** {order_no, who, game, uid, region}: the order's state. */
    fun checkOrder(body: RequestBody): Observable<PayCheckOrderEntity> =
        post("/pay/order/check", null, body, PayCheckOrderEntity::class.java)

    /** {uid, token}: deletes the account. */
    fun unRegister(params: Map<String, String?>): Observable<Any> =
        post("/account/unregister", null, HttpCompleteUtils.completeNotSign(params), Any::class.java)
}
