/*
 * Immutable value wrapper for one client id string, compared by content.
 */
package com.valdenex.server.model

data class ClientId(val clientId: String)
