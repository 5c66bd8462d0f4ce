package com.lorvera.sdk.network

import android.os.Handler
import android.os.Looper
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.model.LorveraSettings
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.network.request.ad.AdRequest
import com.lorvera.sdk.network.request.datacollection.DataCollectionRequest
import com.lorvera.sdk.network.request.datacollection.DataCollectionRequestParams
import com.lorvera.sdk.network.request.datacollection.VideoTrackingRequestParams
import com.lorvera.sdk.network.request.get.GetRequest
import com.lorvera.sdk.network.request.impression.ServeRequest
import com.lorvera.sdk.network.request.impression.ServeRequestParams
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.TokenGenerator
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
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/**
 * Builds the ready-to-run [Request]s for the Lorvera ad server. Every endpoint is relative to one
 * base URL: adx (ads), served (impressions), dc (data collection and video tracking) and settings.
 *
 * The base URL is a setting: the system property [BASE_URL_PROPERTY] when set (http is allowed,
 * e.g. "http://ad.adserver.example/sdkapi/v1/" for a local stand-in reached through the JVM's
 * http.proxyHost / http.proxyPort), otherwise [DEFAULT_BASE_URL].
 *
 * Every callback runs on the main thread, as Retrofit delivers them on Android, also where
 * Retrofit itself would call back on its network thread (a plain JVM host).
 */
internal object NetworkManager {

    const val BASE_URL_PROPERTY = "lorvera.sdk.baseUrl"
    const val DEFAULT_BASE_URL = "https://ad.adserver.example/sdkapi/v1/"

    /** Retrofit resolves the endpoint names against this, so it always ends in "/". */
    val baseUrl: String
        get() {
            // Read on every access, so a property set later applies to requests built after it. A
            // blank value counts as unset, and surrounding spaces are dropped.
            val configured = System.getProperty(BASE_URL_PROPERTY)
            val url = if (configured.isNullOrBlank()) DEFAULT_BASE_URL else configured.trim()
            return if (url.endsWith("/")) url else "$url/"
        }

    /**
     * One client for all requests, created on first use, with 15 s each to connect and to read.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /** UrlResolver follows each hop itself, so it needs the 3xx answers unfollowed. */
    private val noRedirectClient: OkHttpClient by lazy {
        // Built from the shared client, so the timeouts and connection pool are the same; only
        // redirect following is turned off.
        client.newBuilder().followRedirects(false).followSslRedirects(false).build()
    }

    /**
     * Ad request for [adCode] at the given [width] in pixels. [showGoogleAd] allows a Google
     * mediation answer; [manualShow] marks an Interstitial that the app shows itself.
     * The callback gets a LorveraAd, or null when there is no ad.
     */
    fun getAdRequestCaller(
        identifier: String,
        adCode: String,
        width: Int,
        advertisingId: String?,
        limitAdTracking: Boolean,
        showGoogleAd: Boolean = true,
        manualShow: Boolean = false
    ): Request {
        debugLog(this, "[$identifier] ad request for [$adCode], width $width", FunctionTag.NETWORK)
        // The common keys go in first. The ad keys below do not clash with them, so none is
        // overwritten.
        val params = commonParams(advertisingId, limitAdTracking)
        params["k"] = adCode
        params["w"] = width.toString()
        params["ga"] = flag(showGoogleAd)
        params["manual"] = flag(manualShow)
        // Each call builds a fresh request and Retrofit service. The wrapper moves the callback
        // onto the main thread.
        return AdRequest().setService(baseUrl, client).setParams(params).onMainThread()
    }

    /** Impression of a served ad; the callback gets the retrofit Response, or null on failure. */
    fun getServeImpressionRequestCaller(
        adCode: String,
        advertisingId: String?,
        limitAdTracking: Boolean,
        creativeId: String = "",
        creativeStandardId: Int = 0,
        isTargeted: String = "0",
        isInternal: String = "0",
        servingExtra: String = "0"
    ): Request {
        val params = ServeRequestParams.build(
            adCode, advertisingId ?: "", limitAdTracking, creativeId, creativeStandardId,
            isTargeted, isInternal, servingExtra
        )
        return ServeRequest().setService(baseUrl, client).setParams(params.getMap()).onMainThread()
    }

    /** SDK settings; the callback gets a LorveraSettings, or null on failure. */
    fun getSettingsRequestCaller(advertisingId: String?, limitAdTracking: Boolean): Request {
        return SettingsRequest().setService(baseUrl, client)
            .setParams(commonParams(advertisingId, limitAdTracking)).onMainThread()
    }

    /**
     * One app event ([event], with its parameters as JSON). A non-blank [sessionId] posts it to
     * dc/{sessionId}; the callback gets the HTTP status code, or null.
     */
    fun getDataCollectionCaller(
        sessionId: String,
        event: String,
        customParamJson: String,
        advertisingId: String?,
        limitAdTracking: Boolean
    ): Request {
        // Without device info nothing is sent. The callback still gets null, and through the
        // wrapper it also arrives on the main thread.
        val deviceInfo = LorveraSDKApplication.getDeviceInfo()
            ?: return unavailable("data collection needs the SDK initialised (device info)").onMainThread()
        val params = DataCollectionRequestParams.build(
            deviceInfo, event, customParamJson, advertisingId ?: "", limitAdTracking
        )
        val request = DataCollectionRequest()
        request.sessionId = sessionId
        return request.setService(baseUrl, client).setParams(params.getMap()).onMainThread()
    }

    /** One video ad action; the callback gets the HTTP status code, or null. */
    fun getVideoTrackingCaller(
        adCode: String,
        eventType: String,
        eventAction: String,
        advertisingId: String?,
        limitAdTracking: Boolean,
        creativeId: String
    ): Request {
        val params = VideoTrackingRequestParams.build(
            adCode, eventType, eventAction, advertisingId ?: "", limitAdTracking, creativeId
        )
        // Video tracking reuses the data collection request but sets no sessionId.
        return DataCollectionRequest().setService(baseUrl, client).setParams(params.getMap()).onMainThread()
    }

    /**
     * One GET of [url] without following redirects; the callback gets the Response (status and
     * headers, no body), or null.
     */
    fun getResolveUrlRequestCaller(url: String): Request {
        // The redirect-free client makes a 3xx the result instead of being followed, so the caller
        // sees each Location header.
        return GetRequest(ignoreBody = true).setService(url, noRedirectClient).onMainThread()
    }

    /**
     * Identification and device fields shared by ad and settings requests, under the same keys
     * as the other requests: s, oo, token, _, lat, lon, and the device fields when known.
     */
    private fun commonParams(advertisingId: String?, limitAdTracking: Boolean): MutableMap<String, String> {
        // Location and time are taken when the request is built, not when it runs.
        val location = LocationManager.getInstance().currentLocation
        // A linked map keeps this insertion order in the query. "_" is Unix time in seconds, e.g.
        // 1234567 ms gives "1234".
        val params = linkedMapOf(
            "s" to (advertisingId ?: ""),
            "oo" to flag(limitAdTracking),
            "token" to TokenGenerator.generateUniqueToken(),
            "_" to (System.currentTimeMillis() / 1000).toString(),
            "lat" to location.latitude.toString(),
            "lon" to location.longitude.toString()
        )
        // Ad and settings requests still go out without device info, only missing these fields.
        LorveraSDKApplication.getDeviceInfo()?.let { putDeviceInfo(params, it) }
        return params
    }

    /** DeviceInfo keeps its texts URL-encoded; the query map encodes them itself. */
    private fun putDeviceInfo(params: MutableMap<String, String>, info: DeviceInfo) {
        // App version and id are passed as stored; only the fields below are decoded.
        params["app_ver"] = info.appVersion
        params["app_id"] = info.appIdentifier
        params["make"] = decode(info.deviceManufacturer)
        params["model"] = decode(info.deviceModel)
        params["os"] = "Android"
        params["osv"] = decode(info.osVersion)
        params["sdk"] = "2"
        params["ver"] = decode(info.sdkVersion)
        params["ss"] = decode(info.sdkBuildVersion)
    }

    /**
     * Decoding first stops the query map from encoding twice, e.g. "Pixel%207" goes out as "Pixel
     * 7" and is encoded once. A malformed escape such as "100%" makes decode throw, so the raw
     * text is kept.
     */
    private fun decode(value: String): String = try {
        URLDecoder.decode(value, "utf-8")
    } catch (e: Exception) {
        value
    }

    private fun flag(value: Boolean) = if (value) "1" else "0"

    /**
     * Created on first use and bound to the main looper, whichever thread delivers the result.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Every builder wraps its request here, so callers only ever get the main-thread form.
     */
    private fun Request.onMainThread(): Request = MainThreadRequest(this)

    /** Passes the result of [request] to the callback on the main thread. */
    private class MainThreadRequest(private val request: Request) : Request {
        override fun setService(url: String, client: OkHttpClient): Request {
            request.setService(url, client)
            // Returns the wrapper, not the inner request, so a chained call keeps the main-thread
            // delivery.
            return this
        }

        override fun setParams(params: Map<String, String>?): Request {
            request.setParams(params)
            return this
        }

        override fun exec(callback: (Any?) -> Unit) {
            // The result is always posted, even from the main thread, so the callback never runs
            // inside exec().
            request.exec { result -> mainHandler.post { callback(result) } }
        }
    }

    /** A request that cannot be made: it answers null at once. */
    private fun unavailable(reason: String): Request = object : Request {
        // Service and params are ignored; exec() always answers null.
        override fun setService(url: String, client: OkHttpClient): Request = this
        override fun setParams(params: Map<String, String>?): Request = this
        override fun exec(callback: (Any?) -> Unit) {
            errorLog(this@NetworkManager, "Request not sent: $reason", FunctionTag.NETWORK)
            callback(null)
        }
    }

    /**
     * GET settings with the common parameters; the callback gets the LorveraSettings, or null.
     */
    private class SettingsRequest : Request {

        interface Service {
            @GET("settings")
            fun getSettings(@QueryMap params: Map<String, String>): Call<LorveraSettings>
        }

        private var serviceUrl: String? = null
        private var service: Service? = null
        private var params: Map<String, String>? = null

        override fun setService(url: String, client: OkHttpClient): Request {
            serviceUrl = url
            // A new Retrofit per call. Gson turns the body into LorveraSettings.
            service = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(Service::class.java)
            return this
        }

        override fun setParams(params: Map<String, String>?): Request {
            this.params = params
            return this
        }

        override fun exec(callback: (Any?) -> Unit) {
            debugLog(this, "settings request exec() with url: $serviceUrl, params: $params", FunctionTag.NETWORK)
            // A local copy, because the property is a var and cannot be smart-cast.
            val service = service
            if (service == null) {
                errorLog(this, "service is not set", FunctionTag.NETWORK)
                callback(null)
                return
            }
            // Retrofit rejects a null query map, so missing params become an empty map.
            service.getSettings(params ?: emptyMap()).enqueue(object : Callback<LorveraSettings> {
                override fun onFailure(call: Call<LorveraSettings>, t: Throwable) {
                    errorLog(this@SettingsRequest, "Failed with error", t, FunctionTag.NETWORK)
                    callback(null)
                }

                override fun onResponse(call: Call<LorveraSettings>, response: Response<LorveraSettings>) {
                    // For a non-2xx answer body() is null, so the callback gets null just as on
                    // failure.
                    callback(response.body())
                }
            })
        }
    }
}
