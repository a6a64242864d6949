package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payload para la RPC `registrar_declaracion_txt`.
 * `p_filas` y `p_total_iva_retenido` son opcionales.
 */
@Serializable
data class RegistrarDeclaracionTxtRpcDto(
    val p_empresa_id: String,
    val p_periodo: String,
    val p_quincena: Int,
    val p_filas: Int? = null,
    val p_total_iva_retenido: Double? = null
)
