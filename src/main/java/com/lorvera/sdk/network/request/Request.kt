package com.lorvera.sdk.network.request

import okhttp3.OkHttpClient

/**
 * Main class for making network request to Lorvera servers.
 */
interface Request {

    /**
     * Set custom OkHttpClient and service URL to fetch.
     */
    fun setService(url: String, client: OkHttpClient): Request

    /**
     * Set parameters for request in URL; null means none.
     */
    fun setParams(params: Map<String, String>?): Request

    /**
     * Execute request in background.
     *
     * If cannot successfully get a response, it will return a null.
     *
     * @param callback the block of code to be executed when get response.
     */
    fun exec(callback: (Any?) -> Unit)

}
