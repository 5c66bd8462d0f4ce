/*
 * Maps a command string to one of a fixed set of enum entries by comparing its name against each
 * entry's value, and falls back to UNIDENTIFIED when nothing matches or binding fails. No entry
 * overrides containersParams, so binding always succeeds and getParam returns an empty string for
 * every key.
 */
package com.lorvera.sdk.ad.webview

import com.lorvera.sdk.utils.CommandParamDecoration
import com.lorvera.sdk.utils.UrlCommand
import com.lorvera.sdk.utils.errorLog

internal enum class LorveraCommand(val value: String) {
    MRAID_FINISH("onMraidFinish"),
    CELTRA_VIDEO_UNMUTE("hmCeltraVideoUnmuted"),
    CELTRA_VIDEO_MUTE("hmCeltraVideoMuted"),
    UNIDENTIFIED("unidentified")
    ;

    protected var params = mutableMapOf<String, String>()

    private fun bindParams(paramMap: Map<String, String>):Boolean {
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

    fun getParam(key:String):String {
        return params[key] ?: ""
    }

    companion object {
        /**
         * The loop checks every entry and keeps the last match, so "hmCeltraVideoMuted" yields
         * CELTRA_VIDEO_MUTE and an unknown name leaves UNIDENTIFIED.
         */
        fun parse(commandString:String):LorveraCommand {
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
