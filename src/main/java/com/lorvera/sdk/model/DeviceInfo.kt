/*
 * Collects app, device and screen details into a serializable value built by initialize from a
 * Context. The app version comes from the package manager. The build and SDK strings are
 * URL-encoded as UTF-8, and the screen size is read from the default display.
 */
package com.lorvera.sdk.model

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.lorvera.sdk.utils.errorLog
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

data class DeviceInfo(val appVersion: String,
                 val appIdentifier: String,
                 val deviceManufacturer: String,
                 val deviceModel: String,
                 val osVersion: String,
                 val sdkVersion: String,
                 val sdkBuildVersion: String,
                 val screenWidth:Int,
                 val screenHeight: Int
): Serializable {
   companion object {
      fun initialize(context: Context): DeviceInfo {
         val appVersion:String = try {
            // The throw sends a null versionName to the second catch, so the two failures stay
            // distinct: a missing package yields "" and a null name yields "null".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
                ?: throw IllegalStateException("versionName is null")
         } catch (error: PackageManager.NameNotFoundException) {
            errorLog(this, "versionName", error)
            ""
         } catch (error: IllegalStateException) {
            errorLog(this, "versionName is null", error)
            "null"
         }
         val appIdentifier = context.packageName
         // Values not yet encoded when an encoding fails stay empty
         var sdkVersion = ""
         var deviceModel = ""
         var deviceMan = ""
         var osVer = ""
         var sdkBuildVer = ""
         try {
            // The encodings run in order, so a failure at one step leaves that field and every
            // later one empty.
            sdkVersion = URLEncoder.encode("5.4.0", "utf-8")
            // URLEncoder turns spaces into "+", so a model "Pixel 7" becomes "Pixel+7".
            deviceModel = URLEncoder.encode(Build.MODEL, "utf-8")
            // The manufacturer field is filled from Build.BRAND.
            deviceMan = URLEncoder.encode(Build.BRAND, "utf-8")
            osVer = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")
            sdkBuildVer = URLEncoder.encode(15.toString(), "utf-8")
         } catch (e: UnsupportedEncodingException) {
            errorLog(this, "setDeviceInfo", e)
         }

         val point = Point()
         val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
         // The size is in pixels and follows the current orientation, so width and height swap
         // when the device rotates.
         wm.defaultDisplay.getSize(point)
         val scrWidth = point.x
         val scrHeight = point.y

         // The argument order matches the constructor, so deviceMan lands in deviceManufacturer.
         return DeviceInfo(appVersion,appIdentifier,deviceMan,deviceModel,osVer,sdkVersion,sdkBuildVer,scrWidth,scrHeight)
      }
   }
}
