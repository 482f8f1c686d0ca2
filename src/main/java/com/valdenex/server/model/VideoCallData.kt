/*
 * Immutable call payload grouping a token, room id and numeric user id.
 */
package com.valdenex.server.model

data class VideoCallData(
    val token : String,
    val roomId : String,
    val userId : Int
)
