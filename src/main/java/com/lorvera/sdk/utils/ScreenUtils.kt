package com.lorvera.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.AsyncTask
import android.view.ViewGroup

/**
 * Plain-function forms of the screen helpers in Utilities.kt, for callers that hold the Context
 * (or Activity) as an argument rather than as a receiver.
 */

/**
 * The window's content view. The context must be an Activity (throws ClassCastException
 * otherwise).
 */
fun getContentView(context: Context): ViewGroup = (context as Activity).getContentView()

/**
 * The optional newConfig is passed through to the Context extension.
 */
internal fun getScreenSize(context: Context, newConfig: Configuration? = null): Size =
    context.getScreenSize(newConfig)

internal fun getScreenAbsoluteWidth(context: Context): Int = context.getScreenAbsoluteWidth()

/** 0 unless the context is an Activity, as in [Context.getStatusBarHeight]. */
fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()

/** View visibility constant as text, e.g. View.GONE.getVisibilityName() gives "GONE". */
fun Int.getVisibilityName(): String = getVisibilityName(this)

/**
 * Runs [handler] once off the calling thread when execute() is called, e.g.
 * `doAsync { listener.onOverlayShow() }.execute()`.
 */
@Suppress("ClassName", "DEPRECATION", "OVERRIDE_DEPRECATION")
internal class doAsync(private val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
    // Runs on AsyncTask's background thread. execute() uses the shared serial executor, so these
    // tasks run one after another.
    override fun doInBackground(vararg params: Void?): Void? {
        handler()
        return null
    }
}
