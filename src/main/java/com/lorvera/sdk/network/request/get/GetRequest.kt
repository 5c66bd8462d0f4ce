/*
 * Sends a GET to an absolute URL through Retrofit and hands the result to a callback. setService
 * must run first to store the URL and build the Service proxy. setParams optionally supplies query
 * pairs, and exec appends them to the URL. exec then enqueues either a body-returning call or a
 * Void call, depending on ignoreBody. The callback receives the Retrofit Response for any HTTP
 * reply, or null when the URL is blank or the call fails.
 */
package com.lorvera.sdk.network.request.get

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * When ignoreBody is true, exec uses getWithoutBody, whose Void type makes Retrofit discard the
 * response body.
 */
internal open class GetRequest (private val ignoreBody: Boolean = false) : Request {
    interface Service {
        @GET
        fun get(@Url url: String): Call<ResponseBody>

        @GET
        fun getWithoutBody(@Url url: String): Call<Void>
    }

    var url: String? = null

    private var service: Service? = null

    private var params: Map<String, String>? = null

    override fun setService(url: String, client: OkHttpClient): Request {
        this.url = url
        // Placeholder base URL; every call passes its full URL through @Url
        this.service = Retrofit.Builder().baseUrl("http://dummy.com/").client(client).build().create(Service::class.java)
        return this
    }

    override fun setParams(params: Map<String, String>?): Request {
        this.params = params

        return this
    }

    override fun exec(callback: ((response: Any?) -> Unit)) {
        if (url.isNullOrBlank()) {
            return callback(null)
        }

        // The query is written into the url field itself. For {a=1, b=2} the url becomes
        // url?a=1&b=2& and the trailing & is then stripped. An empty map leaves a bare trailing ?.
        if (params != null) {
            url += "?"
            params?.forEach { (key, value) ->
                url += "$key=$value&" }
            url = url?.removeSuffix("&")
        }
        debugLog(this, "exec() with url: $url, params: $params", FunctionTag.NETWORK)

        if (service == null || url == null) { return }
        if (ignoreBody) {
            service?.getWithoutBody(url!!)?.enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    debugLog(this@GetRequest, "Failed with error: ${t.message}", FunctionTag.NETWORK)
                    callback(null)
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    debugLog(this@GetRequest, "Success with status: ${response.code()}", FunctionTag.NETWORK)
                    callback(response)
                }
            })
        } else {
            // Retrofit calls onResponse for any HTTP status, so the callback also receives non-2xx
            // responses; onFailure covers I/O and conversion errors.
            service?.get(url!!)?.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    debugLog(this@GetRequest, "Failed with error: ${t.message}", FunctionTag.NETWORK)
                    callback(null)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    debugLog(this@GetRequest, "Success with status: ${response.code()}", FunctionTag.NETWORK)
                    callback(response)
                }
            })
        }
    }
}
