package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Parametros de la RPC que lista la actividad de una empresa.
 */
@Serializable
data class ListarActividadRpcDto(
    val p_empresa_id: String,
    val p_limit: Int = 20
)
