/*
 * Turns an MRAID command string into an enum entry and binds the parameters that entry declares,
 * so the properties classes can read them through getParam. Each entry lists its expected
 * parameters in containersParams. parse picks the entry whose value equals the command name, then
 * bindParams copies only those declared keys. A missing required parameter and an unknown name
 * both yield UNIDENTIFIED, and bound values live in the entry's shared map until the next parse of
 * that entry.
 */
package com.lorvera.sdk.ad.webview.mraid

import com.lorvera.sdk.utils.CommandParamDecoration
import com.lorvera.sdk.utils.UrlCommand
import com.lorvera.sdk.utils.errorLog

internal enum class MRAIDCommand(val value: String) {
    CLOSE("close"),
    /**
     * The url is declared but optional, so "expand" binds with or without it.
     */
    EXPAND("expand") {
        override val containersParams: List<CommandParamDecoration>
            get() = listOf(CommandParamDecoration("url"))
    },
    RESIZE("resize"),
    OPEN("open") {
        override val containersParams: List<CommandParamDecoration>
            get() = listOf(CommandParamDecoration("url", required = true))
    },
    SET_ORIENTATION("setOrientationProperties") {
        override val containersParams: List<CommandParamDecoration>
            get() = listOf(
                CommandParamDecoration("allowOrientationChange"),
                CommandParamDecoration("forceOrientation")
            )
    },
    SET_RESIZE("setResizeProperties") {
        override val containersParams: List<CommandParamDecoration>
            get() = listOf(
                CommandParamDecoration("width", required = true),
                CommandParamDecoration("height", required = true),
                CommandParamDecoration("offsetX", required = true),
                CommandParamDecoration("offsetY", required = true),
                CommandParamDecoration("customClosePosition"),
                CommandParamDecoration("allowOffscreen")
            )
    },
    SET_EXPAND("setExpandProperties") {
        override val containersParams: List<CommandParamDecoration>
            get() = listOf(
                CommandParamDecoration("width", required = true),
                CommandParamDecoration("height", required = true),
                CommandParamDecoration("useCustomClose")
            )
    },
    /**
     * The value parameter is required here, so a bare "useCustomClose" with no parameters becomes
     * UNIDENTIFIED.
     */
    USE_CUSTOM_CLOSE("useCustomClose") {
        override val containersParams: List<CommandParamDecoration>
            get() = listOf(
                CommandParamDecoration("useCustomClose", required = true)
            )
    },
    UNIDENTIFIED("unidentified"),
    ;

    /**
     * One map per entry, shared across parses: it is cleared at the start of each bind, so a
     * parameter left out of a later command reads as empty.
     */
    protected var params = mutableMapOf<String, String>()

    /**
     * Returns false at the first declared required key that is absent from paramMap, and keys set
     * before that point stay in params. Keys in paramMap that the entry does not declare are
     * ignored.
     */
    private fun bindParams(paramMap: Map<String, String>):Boolean {
        params.clear()
        containersParams.forEach {
            if (paramMap.containsKey(it.name)) {
                params[it.name] = paramMap[it.name] ?: ""
            }
            else if (it.required) {
                return false // fail to bind required param
            }
        }
        return true
    }

    protected open val containersParams: List<CommandParamDecoration>
        get() = listOf() //open so that entries can override it

    /**
     * A missing key reads as an empty string, never null.
     */
    fun getParam(key:String):String {
        return params[key] ?: ""
    }

    companion object {
        /**
         * Example: "setExpandProperties" with width and height but no useCustomClose binds
         * SET_EXPAND. Without height it logs an error and returns UNIDENTIFIED.
         */
        fun parse(commandString:String):MRAIDCommand {
            val commandObj = UrlCommand.parse(commandString)
            var command = UNIDENTIFIED
            for (i in values()) {
                if (i.value == commandObj.command) {
                    command = i
                }
            }
            if (!command.bindParams(commandObj.params)) {
                errorLog(this, "Command ${commandObj.command} is invalid with parameters: ${commandObj.params}")
                command = UNIDENTIFIED
            }
            return command
        }
    }
}
