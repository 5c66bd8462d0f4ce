/*
 * Fetches a LorveraInterestedAppListConfig from a full URL by making a Retrofit GET call that Gson
 * decodes. Callers chain setService() to store the URL and build the service, and optionally
 * setParams(). They then call exec(), which adds the params to the URL as a query string. The
 * result reaches the callback asynchronously, or is null on failure.
 */
package com.lorvera.sdk.network.request.applist

import com.lorvera.sdk.model.LorveraInterestedAppListConfig
import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

open class GetAppListConfigRequest : Request {

    interface Service { @GET fun get(@Url url: String): Call<LorveraInterestedAppListConfig> }

    /**
     * exec() rewrites this with the appended query, so after a call it no longer holds the URL
     * passed to setService().
     */
    var url: String? = null
    private var service: Service? = null
    private var params: Map<String, String>? = null

    override fun setParams(params: Map<String, String>?): Request {
        this.params = params
        return this
    }

    /**
     * Must run before exec(). Until it does, url stays null and exec() reports null at once.
     */
    override fun setService(url: String, client: OkHttpClient): Request {
        this.url = url
        // Retrofit's builder requires a base URL. Service.get() takes its address through @Url, so
        // an absolute url replaces this host.
        this.service = Retrofit.Builder()
            .baseUrl("http://dummy.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(Service::class.java)
        return this
    }

    override fun exec(callback: (Any?) -> Unit) {
        // A blank or missing url calls back with null before any request is built.
        if (url.isNullOrBlank()) { callback(null); return }
        params?.let { p ->
            url += "?"
            for ((key, value) in p) { url += "$key=${value}&" }
            url = url?.removeSuffix("&")
        }
        debugLog(this, "exec() with url: $url, params: $params", FunctionTag.NETWORK)
        // If setService() never built a service, this returns without invoking the callback.
        if (service == null || url == null) return
        service?.get(url!!)?.enqueue(object : Callback<LorveraInterestedAppListConfig> {
            override fun onFailure(call: Call<LorveraInterestedAppListConfig>, t: Throwable) {
                debugLog(this@GetAppListConfigRequest, "Failed with error: ${t.message}",
                    FunctionTag.NETWORK
                )
                callback(null)
            }
            override fun onResponse(call: Call<LorveraInterestedAppListConfig>, response: Response<LorveraInterestedAppListConfig>) {
                debugLog(this@GetAppListConfigRequest, "Success with status: ${response.code()}",
                    FunctionTag.NETWORK
                )
                // body() is null for a non-2xx status or an empty body, so the callback receives
                // null in those cases too.
                callback(response.body())
            }
        })
    }

}
