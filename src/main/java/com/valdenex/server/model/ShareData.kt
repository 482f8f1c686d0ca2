/*
 * Immutable holder for a webpage URL, title and description, compared by value.
 */
package com.valdenex.server.model

data class ShareData(
    val webpageUrl: String,
    val title: String,
    val description: String
)
