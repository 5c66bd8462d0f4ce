package com.lorvera.sdk.utils

import android.util.Log
import com.lorvera.sdk.settings.LorveraSettingsManager

/**
 * SDK logging. Each line names the class of the object that logs, e.g. "[LorveraBanner] loadAd()",
 * under the tag "Lorvera", or "Lorvera-AD_LOAD" when a [FunctionTag] is given.
 *
 * Debug and info lines are written only while [LorveraSettingsManager.debug] is on; warnings and
 * errors always are. [functionTag] is another name for [tag]; a caller passes one or the other.
 */
private const val LOG_TAG = "Lorvera"

/**
 * e.g. FunctionTag.NETWORK gives the tag "Lorvera-NETWORK".
 */
private fun logTag(tag: FunctionTag?): String = if (tag == null) LOG_TAG else "$LOG_TAG-${tag.name}"

private fun logLine(obj: Any?, message: String): String {
    // A String is taken as the source name itself, e.g. "Init" gives "[Init] ..."; a null object
    // gives "[null]".
    val source = when (obj) {
        null -> "null"
        is String -> obj
        else -> obj.javaClass.simpleName
    }
    return "[$source] $message"
}

/**
 * Read on every call, so switching debug on or off applies to the next line.
 */
private val debugEnabled: Boolean
    get() = LorveraSettingsManager.debug

/**
 * functionTag defaults to tag, so either one sets the tag. When both are given, functionTag wins.
 */
fun debugLog(obj: Any?, message: String, tag: FunctionTag? = null, functionTag: FunctionTag? = tag) {
    if (debugEnabled) Log.d(logTag(functionTag), logLine(obj, message))
}

fun infoLog(obj: Any?, message: String, tag: FunctionTag? = null, functionTag: FunctionTag? = tag) {
    if (debugEnabled) Log.i(logTag(functionTag), logLine(obj, message))
}

fun warningLog(obj: Any?, message: String, tag: FunctionTag? = null, functionTag: FunctionTag? = tag) {
    Log.w(logTag(functionTag), logLine(obj, message))
}

fun errorLog(obj: Any?, message: String, t: Throwable? = null, tag: FunctionTag? = null, functionTag: FunctionTag? = tag) {
    Log.e(logTag(functionTag), logLine(obj, message), t)
}

/**
 * Error without a throwable, the tag given by position: errorLog(this, "failed", FunctionTag.NETWORK).
 */
fun errorLog(obj: Any?, message: String, tag: FunctionTag) {
    // Lets a tag be the third positional argument, where the general form expects a Throwable.
    errorLog(obj, message, null, tag)
}

/** Logs with the receiver as the source: inside a class, debugLog("...") names that class. */
fun Any.debugLog(message: String) = debugLog(this, message)

fun Any.infoLog(message: String) = infoLog(this, message)

fun Any.warningLog(message: String) = warningLog(this, message)

fun Any.errorLog(message: String) = errorLog(this, message)
