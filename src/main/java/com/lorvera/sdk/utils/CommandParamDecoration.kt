/*
 * Pairs a command parameter name with a flag for whether it is required, defaulting to optional.
 */
package com.lorvera.sdk.utils

data class CommandParamDecoration(val name: String, val required: Boolean = false)
