/*
 * Serializable remote-call arguments: an integer version and an origin string, keyed by property
 * name.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegistrarAceptacionTerminosRpcDto(
    val p_version: Int,
    val p_origen: String
)
