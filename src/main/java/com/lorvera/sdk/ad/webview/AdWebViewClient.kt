/*
 * Turns WebView load callbacks into a single outcome for its Listener. Received errors set
 * isLoadFailed, and each onPageFinished then reports either onLoadFail or, the first time only,
 * onPageFinished. Navigation decisions are delegated to the listener. The remaining callbacks only
 * log before calling the default WebViewClient behaviour, which for SSL errors cancels the load.
 */
package com.lorvera.sdk.ad.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.warningLog

class AdWebViewClient(private val listener: Listener): WebViewClient() {

    interface Listener {
        fun onUrlLoading(url: String?): Boolean
        fun onPageFinished()
        fun onLoadFail()
    }

    /**
     * Set by the first finish without a recorded error; later finishes are only logged, so
     * onPageFinished reaches the listener at most once.
     */
    var isAdPageFinished = false
    /**
     * Set by a main-frame received error other than ERROR_UNKNOWN and never cleared, so every later page finish
     * reports a failure.
     */
    var isLoadFailed = false

    /**
     * This is the deprecated String variant. Both overloads return the listener's choice, where
     * true means the WebView does not load the URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            listener.onUrlLoading(url)

    /**
     * A null request turns into the string "null" through Kotlin's nullable toString.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            listener.onUrlLoading(request?.url.toString())

    override fun onLoadResource(view: WebView?, url: String?) {
        debugLog("onLoadResource($url)")
        super.onLoadResource(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        debugLog("onPageFinished($url)")
        super.onPageFinished(view, url)
        // The failure check comes first, so a finish after an error still reports onLoadFail even
        // if success was already reported.
        when {
            isLoadFailed -> {
                warningLog("Ad content loaded failed")
                listener.onLoadFail()
            }
            isAdPageFinished.not() -> {
                isAdPageFinished = true

                listener.onPageFinished()
            }
            else -> warningLog("Ad content already loaded")
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        debugLog("onPageStarted($url)")
        super.onPageStarted(view, url, favicon)
    }

    /**
     * ERROR_UNKNOWN is logged but does not mark the load as failed; any other code on the main frame does.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        errorLog("onReceivedHttpError(${request?.url}) error: ${error?.errorCode} - ${error?.description}")
        super.onReceivedError(view, request, error)
        if (error?.errorCode == WebViewClient.ERROR_UNKNOWN) {
            warningLog("Received Unknown Http Error, ignore it")
        } else if (request?.isForMainFrame != false) {
            isLoadFailed = true
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        errorLog("onReceivedHttpError(${request?.url}) errorResponse: ${errorResponse?.statusCode} - ${errorResponse?.reasonPhrase}")
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * This older callback carries no frame information, so any code other than ERROR_UNKNOWN marks
     * the load failed.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        errorLog("onReceivedError() $errorCode - $description [$failingUrl]")
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            warningLog("Received Unknown Http Error, ignore it")
        } else {
            isLoadFailed = true
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        var message = "SSL Certificate Error"
        errorLog("onReceivedSslError() error: ${error}")

        error.certificate?.also {
            errorLog("onReceivedSslError \n" +
                    " getCertificate().toString(): ${it.toString()}\n" +
                    " getCertificate().getValidNotAfterDate(): ${it.validNotAfterDate.toString()}\n" +
                    " getCertificate().getValidNotBeforeDate(): ${it.validNotBeforeDate.toString()}")
        }

        // Only the primary error picks the message; any other code falls back to the generic text.
        when (error.primaryError) {
            SslError.SSL_UNTRUSTED -> message = "Certificate is untrusted."
            SslError.SSL_EXPIRED -> message = "Certificate has expired."
            SslError.SSL_IDMISMATCH -> message = "Certificate ID is mismatched."
            SslError.SSL_NOTYETVALID -> message = "Certificate is not yet valid."
            else -> message = "Certificate error."
        }
        errorLog("onReceivedSslError() $message")

        // The default WebViewClient implementation cancels the load, so certificate errors are
        // logged but not bypassed.
        super.onReceivedSslError(view, handler, error)
    }
}
