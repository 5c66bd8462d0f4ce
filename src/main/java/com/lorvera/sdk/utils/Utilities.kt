/*
 * Collects Context and Activity helpers for storing dates in default shared preferences, naming
 * objects and visibility values, and measuring the screen. The size functions build on each other:
 * getScreenSize combines orientation-aware width and height with the status bar inset. The
 * absolute variants then pick the longer or shorter side of that result.
 */
package com.lorvera.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import java.util.Date

fun Activity.getContentView(): ViewGroup {
    return findViewById<ViewGroup>(android.R.id.content)!!
}

internal fun Context.saveDateToSharedPreference(key: String, date: Date) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(key, date.time).apply()
}

/**
 * A stored 0, and also a missing key, reads back as null, so a date at epoch zero cannot
 * round-trip.
 */
internal fun Context.getDateFromSharedPreference(key: String) : Date? {
    val time = PreferenceManager.getDefaultSharedPreferences(this).getLong(key, 0)
    return when(time) {
        0L -> null
        else -> Date(time)
    }
}

/**
 * Joins the simple class name with the decimal hash code, so objects of one class with equal
 * hashes share an id.
 */
internal fun Any.getObjectId() : String {
    return "${javaClass.simpleName}@${hashCode()}"
}

fun getVisibilityName(visibility: Int): String {
    return when(visibility) {
        View.GONE -> "GONE"
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        else -> "UNKNOWN"
    }
}

/**
 * Takes the top of the visible window frame as the status bar height; any Context that is not an
 * Activity yields 0.
 */
fun Context.getStatusBarHeight(): Int {
    if (this !is Activity) return 0
    val rectangle = Rect()
    this.window.decorView.getWindowVisibleDisplayFrame(rectangle)
    return rectangle.top
}

internal fun Context.getScreenWidth(newConfig: Configuration? = null): Int {
    val config: Configuration = newConfig ?: resources.configuration
    // displayMetrics may hold either orientation's sizes, so the longer side is taken when the
    // config is landscape, e.g. 1080x1920 gives width 1920.
    return if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        maxOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
    else
        resources.displayMetrics.widthPixels
}
/**
 * Mirrors getScreenWidth: in landscape the shorter side is taken, so 1080x1920 gives height 1080.
 */
internal fun Context.getScreenHeight(newConfig: Configuration? = null): Int {
    val config: Configuration = newConfig ?: resources.configuration
    return if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        minOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
    else
        resources.displayMetrics.heightPixels
}
/**
 * Passes one config to both sides so they agree on orientation; the status bar inset is subtracted
 * from the height only.
 */
internal fun Context.getScreenSize(newConfig: Configuration? = null) : Size {
    val config: Configuration = newConfig ?: resources.configuration
    return Size(getScreenWidth(config), getScreenHeight(config) - getStatusBarHeight())
}
/**
 * Returns the longer side whatever the orientation, e.g. 1920 for a 1080x1857 size.
 */
internal fun Context.getScreenAbsoluteHeight() : Int {
    val size : Size = getScreenSize()
    return if (size.width > size.height)
        size.width
    else
        size.height
}

internal fun Context.getScreenAbsoluteWidth() : Int {
    val size : Size = getScreenSize()
    return if (size.width > size.height)
        size.height
    else
        size.width
}

/**
 * Truncates toward zero: at density 2.75, 100 pixels give 36 dip.
 */
internal fun getDipByPixel(context: Context, pixels: Int): Int {
    return (pixels * (1 / context.resources.displayMetrics.density)).toInt()
}

/**
 * Also truncates: 10 dip at density 2.75 gives 27 pixels.
 */
internal fun getPixelByDip(context: Context, dip: Int): Int {
    return (dip * context.resources.displayMetrics.density).toInt()
}
