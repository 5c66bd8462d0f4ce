/*
 * Follows HTTP redirects from a starting url and reports the final url through the callback.
 * resolve creates one resolver per request, and its redirectCount persists across the recursive
 * followRedirects calls. Each 3xx response with a Location header moves on to the resolved target,
 * and any other outcome ends the chain.
 */
package com.lorvera.sdk.utils

import com.lorvera.sdk.network.NetworkManager
import retrofit2.Response
import java.net.URI

class UrlResolver private constructor(private val originUrl: String, private val callback: (String?) -> Unit) {
    companion object {
        const val MAX_REDIRECT_COUNT = 10
        fun resolve(url: String, callback: (String?) -> Unit) {
            val resolver = UrlResolver(url, callback)
            resolver.followRedirects(url)
        }
    }

    var redirectCount = 0

    /**
     * Resolves a Location against the current url, so location z with base path /x/y becomes /x/z.
     * If URI rejects either string, the raw location is returned and then judged by the scheme
     * check.
     */
    private fun resolveLocation(base: String, location: String): String =
        try {
            URI(base).resolve(location).toString()
        } catch (e: Exception) {
            location
        }

    private fun followRedirects(url: String) {
        // redirectCount is 0 on the first request and rises before each hop. So at most ten
        // requests are made, and a tenth redirect ends here with an empty string instead of a url.
        if (redirectCount >= MAX_REDIRECT_COUNT) {
            errorLog(this, "Redirect action reaches limit of $MAX_REDIRECT_COUNT.", FunctionTag.NETWORK)
            callback("")
            return
        }
        // A target without an http or https prefix is reported as the result without a request.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            debugLog(this, "Url $url not an HTTP request, origin: $originUrl.", FunctionTag.NETWORK)
            callback(url)
            return
        }
        NetworkManager.getResolveUrlRequestCaller(url).exec { response ->
            when (response) {
                is Response<*> -> {
                    if (response.code() in 300..399) {
                        // Check for redirection
                        val redirectedUrl = response.headers()["Location"]
                        if (redirectedUrl.isNullOrBlank()) {
                            errorLog(this, "Invalid redirection from $url, status ${response.code()}, origin: $originUrl.", FunctionTag.NETWORK)
                            callback(url)
                        } else {
                            // Counted before recursing, so the limit check sees the hop; a
                            // relative Location is resolved against the current url.
                            redirectCount++
                            followRedirects(resolveLocation(url, redirectedUrl))
                        }
                    } else {
                        debugLog(this, "Final url $url, origin: $originUrl.", FunctionTag.NETWORK)
                        callback(url)
                    }
                }
                else -> {
                    // Any value that is not a Response falls back to the last url reached, not an
                    // empty string.
                    errorLog(this, "No response from $url, origin: $originUrl.", FunctionTag.NETWORK)
                    callback(url)
                }
            }
        }
    }
}
