package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payload del RPC de estado del responsable: identifica la empresa consultada.
 */
@Serializable
data class EstadoResponsableRpcDto(
    val p_empresa_id: String,
)
