/*
 * Derives orientation settings from a SET_ORIENTATION command, and returns a default that allows
 * rotation and forces nothing for any other command.
 */
package com.lorvera.sdk.ad.webview.mraid

internal data class MRAIDOrientationProperties(val allowOrientationChange:Boolean, val forceOrientation:String) {
    companion object {
        const val ORIENTATION_PORTRAIT = "portrait"
        const val ORIENTATION_LANDSCAPE = "landscape"
        const val ORIENTATION_NONE = "none"

        fun getDefault(): MRAIDOrientationProperties {
            return MRAIDOrientationProperties(true, ORIENTATION_NONE)
        }

        /**
         * Only the literal "false" disables rotation, so an absent allowOrientationChange reads as
         * true. An absent forceOrientation gives an empty string rather than ORIENTATION_NONE.
         */
        fun parseCommand(command:MRAIDCommand):MRAIDOrientationProperties {
            if (command == MRAIDCommand.SET_ORIENTATION) {
                return MRAIDOrientationProperties(
                        allowOrientationChange = command.getParam("allowOrientationChange") != "false",
                        forceOrientation = command.getParam("forceOrientation"))
            }
            return getDefault()
        }
    }
}
