/*
 * Splits a URI string into a command, taken from its path, and a map of its query parameters.
 */
package com.lorvera.sdk.utils

import android.net.Uri

class UrlCommand {
    var command: String
    var params: MutableMap<String, String>

    init {
        this.command = ""
        this.params = mutableMapOf()
    }

    companion object {
        /**
         * A null path leaves the command empty. For a repeated query key, getQueryParameter yields
         * the first value, so only that value lands in params.
         */
        fun parse(commandString: String): UrlCommand {
            val command = UrlCommand()
            val uri = Uri.parse(commandString)
            val queryParameters = uri.queryParameterNames
            uri.path?.let {
                command.command = it
            }
            queryParameters.forEach {
                uri.getQueryParameter(it)?.let { value ->
                    command.params[it] = value
                }
            }
            return command
        }
    }
}
