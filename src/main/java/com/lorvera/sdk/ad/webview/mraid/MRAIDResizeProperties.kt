/*
 * Holds the size, offset, close-button position and offscreen flag of a resize request, parsed
 * from a SET_RESIZE command or filled with defaults for any other command.
 */
package com.lorvera.sdk.ad.webview.mraid

internal data class MRAIDResizeProperties(
        val width:Int,
        val height:Int,
        val offsetX:Int,
        val offsetY:Int,
        val customClosePosition:String,
        val allowOffscreen:Boolean) {
    companion object {
        const val CUSTOM_CLOSE_POSITION_TOP_LEFT = "top-left"
        const val CUSTOM_CLOSE_POSITION_TOP_CENTER = "top-center"
        const val CUSTOM_CLOSE_POSITION_TOP_RIGHT = "top-right"
        const val CUSTOM_CLOSE_POSITION_BOTTOM_LEFT = "bottom-left"
        const val CUSTOM_CLOSE_POSITION_BOTTOM_RIGHT = "bottom-right"
        const val CUSTOM_CLOSE_POSITION_CENTER = "center"
        const val CUSTOM_CLOSE_POSITION_BOTTOM_CENTER = "bottom-center"
        /**
         * The defaults use this for all four dimensions, so callers can tell that no size was
         * supplied apart from a real value.
         */
        const val NOT_SET = -987 //marks that the value is not set

        fun getDefault():MRAIDResizeProperties {
            return MRAIDResizeProperties(
                    NOT_SET,
                    NOT_SET,
                    NOT_SET,
                    NOT_SET,
                    CUSTOM_CLOSE_POSITION_TOP_RIGHT,
                    true)
        }

        /**
         * SET_RESIZE binding requires the four dimensions, yet toInt still throws
         * NumberFormatException on a non-integer value. allowOffscreen is false only for the
         * literal "false", and an absent customClosePosition becomes an empty string, not the
         * top-right default.
         */
        fun parseCommand(command:MRAIDCommand):MRAIDResizeProperties {
            if (command == MRAIDCommand.SET_RESIZE) {
                return MRAIDResizeProperties(
                        width = command.getParam("width").toInt(),
                        height = command.getParam("height").toInt(),
                        offsetX = command.getParam("offsetX").toInt(),
                        offsetY = command.getParam("offsetY").toInt(),
                        customClosePosition = command.getParam("customClosePosition"),
                        allowOffscreen = command.getParam("allowOffscreen") != "false")
            }
            return getDefault()
        }
    }
}
