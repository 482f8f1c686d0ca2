/*
 * Immutable payload carrying a single url string, with value-based equality.
 */
package com.valdenex.server.model

data class MessageData(
    val url : String
)
