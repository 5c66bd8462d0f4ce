package com.lorvera.sdk.network.request

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * Parameters for making network requests.
 *
 * In any network requests to Lorvera server, it should use [Serializable] object with annotation @QueryMap.
 * This is the bridge between the object and [Request.setParams] method.
 */
abstract class RequestParams : Serializable{

    /**
     * Create map of parameters from [RequestParams].
     */
    open fun getMap(): Map<String, String> {
        // Round-trips through JSON so field names become keys; non-string field values are coerced
        // to strings by Gson where it can.
        return Gson().fromJson(Gson().toJson(this), object :TypeToken<Map<String, String>>(){}.type)
    }

}
