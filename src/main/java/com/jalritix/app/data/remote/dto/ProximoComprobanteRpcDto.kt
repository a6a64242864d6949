/*
 * Serializable arguments for a remote call; property names are the JSON keys, and the date may be
 * null.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProximoComprobanteRpcDto(
    val p_empresa_id: String,
    val p_fecha_emision: String? = null
)
