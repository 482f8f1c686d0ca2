/*
 * Immutable location payload: a type code, coordinates and a target name.
 */
package com.valdenex.server.model

data class MapData(
    val type : Int,
    val latitude : Double,
    val longitude : Double,
    val targetName : String
)
