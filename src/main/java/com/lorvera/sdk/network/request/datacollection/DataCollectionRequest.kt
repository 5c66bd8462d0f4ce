/*
 * Sends one map of string parameters to a data-collection endpoint through Retrofit and reports
 * the result to a callback as an HTTP status code, or null when nothing usable came back.
 * setService builds the Retrofit service from a base URL and an OkHttp client, and setParams
 * supplies the map; both must run before exec, or exec logs an error and calls back with null.
 * exec chooses the request form from sessionId: blank sends a GET with the map as query
 * parameters, otherwise a POST to a session-specific path with the map as the body. setService and
 * setParams return the request itself so calls can be chained.
 */
package com.lorvera.sdk.network.request.datacollection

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

internal open class DataCollectionRequest : Request {

    /**
     * Both overloads use relative paths that Retrofit resolves against the base URL given to
     * setService; the GET turns each map entry into a query parameter, while the POST has the Gson
     * converter write the map as a JSON body.
     */
    interface Service {
        @GET("dc")
        fun track(@QueryMap params: Map<String, String>): Call<Void>

        @POST("dc/{id}")
        fun track(@Path("id") sessionId: String, @Body params: Map<String, String>): Call<Void>
    }

    /**
     * Stays null until setService runs; each setService call replaces it with a newly built
     * service.
     */
    private var service: Service? = null
    private var params: Map<String, String>? = null
    private var serviceUrl: String? = null
    /**
     * The default empty value makes exec use the GET form.
     */
    var sessionId = ""

    override fun exec(callback: (Any?) -> Unit) {
        debugLog(
            this,
            "exec() with url: $serviceUrl, params: $params",
            FunctionTag.NETWORK
        )

        // Local copies let Kotlin smart-cast the mutable properties to non-null, and the null
        // check and the call below then use the same values.
        val service = service
        val params = params

        // Only proceed when [service] and [params] valid
        if (service == null || params == null) {
            errorLog(
                this,
                "service or params is not set",
                FunctionTag.NETWORK
            )
            callback(null)
            return
        }

        // A whitespace-only id such as "  " counts as blank and also takes the GET branch.
        if (sessionId.isNotBlank()) {
            service.track(sessionId, params).enqueue(object : Callback<Void> {
                override fun onFailure(
                    call: Call<Void>,
                    t: Throwable
                ) {
                    errorLog(
                        this@DataCollectionRequest,
                        "Failed with error",
                        t,
                        FunctionTag.NETWORK
                    )
                    // Null here means no HTTP response at all, so the caller can tell it apart
                    // from any status code.
                    callback(null)
                }

                override fun onResponse(
                    call: Call<Void>,
                    response: Response<Void>
                ) {
                    // Retrofit calls onResponse for every HTTP response, so codes such as 404 or
                    // 500 arrive here as plain numbers rather than as failures.
                    callback(response.code())
                }
            })
        } else {
            service.track(params).enqueue(object : Callback<Void> {
                override fun onFailure(
                    call: Call<Void>,
                    t: Throwable
                ) {
                    errorLog(
                        this@DataCollectionRequest,
                        "Failed with error",
                        t,
                        FunctionTag.NETWORK
                    )
                    callback(null)
                }

                override fun onResponse(
                    call: Call<Void>,
                    response: Response<Void>
                ) {
                    callback(response.code())
                }
            })
        }
    }

    /**
     * Passing null clears earlier params, so the next exec aborts with a null callback.
     */
    override fun setParams(params: Map<String, String>?): Request {
        this.params = params
        return this
    }

    /**
     * Retrofit's baseUrl throws for a malformed URL, or for one with a path segment but no
     * trailing slash, so a bad url fails here and not in exec.
     */
    override fun setService(url: String, client: OkHttpClient): DataCollectionRequest {
        serviceUrl = url
        service = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(Service::class.java)
        return this
    }
}
