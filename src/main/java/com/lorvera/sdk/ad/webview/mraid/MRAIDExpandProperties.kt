/*
 * Builds the expand dimensions and the custom-close flag from a SET_EXPAND command, or full-screen
 * defaults for any other command.
 */
package com.lorvera.sdk.ad.webview.mraid

internal data class MRAIDExpandProperties(val width:Int, val height:Int, val useCustomClose:Boolean) {
    companion object {
        const val FULLSCREEN = -1

        fun getDefault():MRAIDExpandProperties {
            return MRAIDExpandProperties(FULLSCREEN, FULLSCREEN, false)
        }

        /**
         * toInt throws NumberFormatException on a non-integer width or height. useCustomClose is
         * true only for the exact string "true".
         */
        fun parseCommand(command:MRAIDCommand):MRAIDExpandProperties {
            if (command == MRAIDCommand.SET_EXPAND) {
                return MRAIDExpandProperties(
                        width = command.getParam("width").toInt(),
                        height = command.getParam("height").toInt(),
                        useCustomClose = command.getParam("useCustomClose") == "true")
            }
            return getDefault()
        }
    }
}
