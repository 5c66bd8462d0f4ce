/*
 * Sends a GET to the served path under the base URL, passing the params as query values.
 * setService builds the Retrofit proxy from the given URL, and setParams stores the map. exec
 * needs both; if either is missing, it logs an error and calls the callback with null. Any HTTP
 * reply reaches the callback as a Response, and a transport failure reaches it as null.
 */
package com.lorvera.sdk.network.request.impression

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal open class ServeRequest : Request {

    interface Service {
        /**
         * The path is relative and resolves against the base URL given to setService. With encoded
         * = false, Retrofit percent-encodes each key and value.
         */
        @GET ("served")
        fun serve(@QueryMap(encoded = false) params: Map<String, String>): Call<Void>
    }

    private var url: String? = null

    private var service: Service? = null

    private var params: Map<String, String>? = null

    override fun setService(url: String, client: OkHttpClient): ServeRequest {
        this.url = url
        // Retrofit requires this base URL to end in a slash; otherwise the builder throws
        // IllegalArgumentException.
        this.service = Retrofit.Builder().baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create()).client(client).build().create(
                Service::class.java)
        return this
    }

    override fun setParams(params: Map<String, String>?): Request {
        this.params = params
        return this
    }

    override fun exec(callback: ((response: Any?) -> Unit)) {
        debugLog(this, "serve request exec() with url: $url, params: $params", FunctionTag.NETWORK)
        if (service != null && params != null) {
            service?.serve(params!!)?.enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    errorLog(this@ServeRequest, "Failed with error", t = t, tag = FunctionTag.NETWORK)
                    callback(null)
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    debugLog(this@ServeRequest, "Success with status: ${response.code()}", FunctionTag.NETWORK)
                    callback(response)
                }
            })
        } else {
            errorLog(this, "service or params is not set", FunctionTag.NETWORK)
            callback(null)
        }

    }
}
