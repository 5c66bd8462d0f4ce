/*
 * Fetches one ad from the adx endpoint through Retrofit and hands the parsed model to a callback.
 * Callers must call setService and setParams before exec; both setters return the same instance,
 * so calls can be chained. setService builds a Retrofit service from the URL, a Gson converter and
 * the given OkHttp client. exec enqueues the call asynchronously and passes either the response's
 * model or null to the callback.
 */
package com.lorvera.sdk.network.request.ad

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.network.response.AdResponse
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

/**
 * Make a [Request] to Lorvera endpoint to get an ad.
 */
open class AdRequest: Request {

    /**
     * Kept only so exec can log it.
     */
    private var serviceUrl: String? = null

    private var service: Service? = null

    private var params: Map<String, String>? = null

    /**
     * Retrofit Service.
     */
    interface Service{
        /**
         * The relative path is resolved against the base URL given to setService.
         */
        @GET("adx")
        fun getAd(@QueryMap params: Map<String, String>): Call<AdResponse>
    }

    override fun setParams(params: Map<String, String>?): Request {
        this.params = params
        return this
    }

    override fun setService(url: String, client: OkHttpClient): AdRequest {
        serviceUrl = url
        // Retrofit rejects a base URL that does not end in a slash, so url must end with one.
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        service = retrofit.create(Service::class.java)
        return this
    }

    override fun exec(callback: (Any?) -> Unit) {
        debugLog(this, "ad request exec() with url: $serviceUrl, params: $params", FunctionTag.NETWORK)

        // This check guards the !! operators below: if either setter has not run, the callback
        // gets null at once and no network call is made.
        if (service == null || params == null) {
            errorLog(this, "service or params is not set", FunctionTag.NETWORK)
            callback(null)
            return
        }

        service!!.getAd(params!!).enqueue(object : Callback<AdResponse> {
            override fun onFailure(call: Call<AdResponse>, t: Throwable) {
                errorLog(this@AdRequest, "Failed with error", t, FunctionTag.NETWORK)
                callback(null)
            }

            override fun onResponse(call: Call<AdResponse>, response: Response<AdResponse>) {
                // For a non-2xx response, Retrofit's body() is null, so such responses also take
                // the null branch, as does a body without a model.
                val adModel = response.body()?.model
                if (adModel != null) {
                    debugLog(this@AdRequest, "Success with model: ${adModel.creativeId}", FunctionTag.NETWORK)
                    callback(adModel)
                }
                else {
                    errorLog(this@AdRequest, "Failed with no model", FunctionTag.NETWORK)
                    callback(null)
                }
            }

        })
    }
}
