/*
 * Immutable value holding one id string; equality and hashing use it.
 */
package com.valdenex.server.model

data class MiniProgram(
    val id : String
)
