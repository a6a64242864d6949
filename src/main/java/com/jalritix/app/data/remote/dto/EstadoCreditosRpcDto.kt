package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payload del RPC de estado de créditos: identifica la empresa consultada.
 */
@Serializable
data class EstadoCreditosRpcDto(
    val p_empresa_id: String,
)
