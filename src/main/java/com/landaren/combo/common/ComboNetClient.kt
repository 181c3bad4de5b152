/*
 * Sends requests to the combo server and delivers every answer on the main thread.
 * requestWithUrlId joins the server setting with a path from urlPaths, and withRequestConfig fills
 * a RequestConfig to make a Call. Call.enqueue sends the request through the shared OkHttp client,
 * and deliver unwraps the BaseResponse envelope, reading data as the callback's type argument.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaRen.support.http.OkhttpHelper
import com.torvinor.support.base.HostConfig
import java.io.IOException
import java.lang.reflect.ParameterizedType
import okhttp3.Call as OkCall
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request as OkRequest
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The combo server's client: a request names its endpoint by URL id, which resolves against the one
 * address setting.
 */
class ComboNetClient private constructor() {

    /**
     * Holds one request's query entries, which keep their insertion order, and its body. A later
     * addQuery with the same name replaces the earlier value.
     */
    class RequestConfig {
        internal val query = LinkedHashMap<String, String>()
        var body: Map<String, Any?>? = null

        fun addQuery(name: String, value: String) {
            query[name] = value
        }

        fun post(params: Map<String, Any?>) {
            body = params
        }
    }

    class Request internal constructor(private val url: String) {
        fun withRequestConfig(block: (RequestConfig) -> Unit): Call = Call(url, RequestConfig().also(block))
    }

    class Call internal constructor(private val url: String, private val config: RequestConfig) {
        fun <T> enqueue(callback: ComboResponseCallback<T>) {
            val httpUrl = url.toHttpUrl().newBuilder().apply {
                config.query.forEach { (k, v) -> addQueryParameter(k, v) }
            }.build()
            val builder = OkRequest.Builder().url(httpUrl)
            // A body makes this a JSON POST; without one the request stays a GET.
            config.body?.let { builder.post(gson.toJson(it).toRequestBody("application/json".toMediaType())) }
            // While UI auto-test is on, every request carries this header.
            if (uiAutoTest) builder.header("x-rpc-ui-test", "1")
            OkhttpHelper.getOkHttpClient().newCall(builder.build()).enqueue(object : Callback {
                override fun onFailure(call: OkCall, e: IOException) {
                    main.post { callback.onFailure(-1, e) }
                }

                override fun onResponse(call: OkCall, response: Response) {
                    // The body is read and the response closed on OkHttp's thread, before the
                    // switch to the main thread.
                    val text = response.use { it.body?.string() }
                    main.post { deliver(response.code, text, callback) }
                }
            })
        }

        private fun <T> deliver(httpCode: Int, text: String?, callback: ComboResponseCallback<T>) {
            // Any status outside 2xx fails with that status as the code, for example 404.
            if (httpCode !in 200..299) {
                callback.onFailure(httpCode, IOException("http $httpCode"))
                return
            }
            // The type of data comes from the callback's superclass type argument. This works
            // because callbacks are subclasses that name T, such as
            // ComboResponseCallback<Map<String, Any>>; when no type argument is found, data is
            // read as Any.
            val type = (callback.javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
                ?: Any::class.java
            val answer: BaseResponse<T>? = try {
                gson.fromJson(text, TypeToken.getParameterized(BaseResponse::class.java, type).type)
            } catch (e: Exception) {
                callback.onFailure(-1, e)
                return
            }
            // A missing envelope fails with -1. A nonzero retcode fails with that retcode and the
            // server's message.
            if (answer == null || answer.retcode != 0) {
                callback.onFailure(answer?.retcode ?: -1, IOException(answer?.message ?: "empty answer"))
                return
            }
            callback.onSuccess(answer.data)
        }
    }

    /**
     * For example, comboLogin becomes the server setting followed by /combo/login/verify. An
     * unknown id throws here, before anything is sent.
     */
    fun requestWithUrlId(urlId: String): Request =
        Request(HostConfig.server() + (urlPaths[urlId] ?: throw IllegalArgumentException("no url id $urlId")))

    fun requestUrl(url: String): Request = Request(url)

    companion object {
        private val urlPaths = mapOf(
            "getConfig" to "/combo/config",
            "getFont" to "/combo/font/list",
            "comboLogin" to "/combo/login/verify",
            "comboRefreshToken" to "/combo/login/refresh",
            "comboLogout" to "/combo/login/logout",
            "createOrder" to "/combo/order/create",
            "priceTier" to "/combo/price/tier",
            "productList" to "/combo/product/list",
            "productListV2" to "/combo/product/list/v2",
            "scanQRCode" to "/combo/qrcode/scan",
            "confirmQRCode" to "/combo/qrcode/confirm",
            "avaliablePayWays" to "/combo/pay/ways",
        )
        private val gson = Gson()
        private val main = Handler(Looper.getMainLooper())
        private val client = ComboNetClient()

        @Volatile
        private var uiAutoTest = false

        @JvmStatic
        fun default(): ComboNetClient = client

        @JvmStatic
        fun switchUiAutoTest(on: Boolean) {
            uiAutoTest = on
        }
    }
}
